package com.ralrarex.approovsdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Debug;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;

import com.ralrarex.approovsdk.apk.ApkUtils;
import com.ralrarex.approovsdk.apk.DataSource;
import com.ralrarex.approovsdk.isoproc.IIsolatedService;
import com.ralrarex.approovsdk.isoproc.IsolatedService;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

//----------------------------------------------------------------------------------------------------------------------
//-- The purpose of this class is to make available the key device functions and attributes that can be called from
//-- the native attestation library.
//----------------------------------------------------------------------------------------------------------------------
public class AttestationCallback
{
    //------------------------------------------------------------------------------------------------------------------
    //-- Private member variables
    //------------------------------------------------------------------------------------------------------------------
    private Context             context             = null; // Store the Android context
    private ServiceProvider     provider            = null; // Store the service provider reference after set
    private SafetyNetHelper     safetyNetHelper     = null; // Store a SafetyNet helper after Google Play Services is verified
    private DeviceCheckHelper   deviceCheckHelper   = null; // Store a DeviceCheck helper when conditions allows
    private List<ApplicationInfo> installedApps       = null; // Applications installed for scan-app
    private String              installedAppsError  = null; // Applications installed error string
    /**
     * Entry checks, content rules and patterns build up across calls until ajc_css or ajc_nce
     * replaces them.
     */
    private List<EntryCheck>    entryChecks         = new ArrayList<EntryCheck>();  // Entry checks for scan-app
    /**
     * Created only by ajc_css or ajc_nce. One of them must run before ajc_ass adds a rule or
     * ajc_sia reads the list.
     */
    private List<ContentRule>   contentRules; // Content rules for scan-app
    private List<String>        patterns            = new ArrayList<String>(); // Patterns of packages always scanned by scan-app
    private String              lastError           = null; // The last error encountered by the callback implementation

    private ServiceConnection   serviceConnection   = null; // Service connection for isolated process facilities
    private IIsolatedService    isolatedService     = null; // Isolated process service for e.g. file searching
    /**
     * Written by the service connection callbacks and read by ajc_ifs while it waits.
     */
    private boolean             serviceBound        = false;

    //------------------------------------------------------------------------------------------------------------------
    //-- Inner class used to store entry file properties
    //------------------------------------------------------------------------------------------------------------------
    public class EntryCheck
    {
        String entryName;
        int    size;
        /**
         * Holds the CRC as parsed from hex. It is compared directly with ZipEntry.getCrc, which
         * returns it as a non-negative long.
         */
        long   crc;

        EntryCheck(String nm, int sz, long crc)
        {
            this.entryName = nm;
            this.size      = sz;
            this.crc       = crc;
        }
    }

    //------------------------------------------------------------------------------------------------------------------
    //-- Inner class to store APK content rule
    //------------------------------------------------------------------------------------------------------------------
    public class ContentRule
    {
        String entryName;
        int    maxSize;
        byte[] pattern;
        boolean utf16;
        /**
         * An empty conjunction makes the rule stand alone. A non-empty one groups it with every
         * other rule sharing that name. ajc_sia calls length() on it, so it must not be null.
         */
        String  conjunction;

        ContentRule(String nm, int size, String pat, String enc, String conjunction)
        {
            this.entryName   = nm;
            this.maxSize     = size;
            // The pattern is kept as UTF-8 bytes. For UTF16 rules the same bytes are matched, with
            // zero bytes allowed in between.
            this.pattern     = pat.getBytes(StandardCharsets.UTF_8);
            // Only the exact string "UTF16" selects UTF-16 matching. Any other encoding name gives
            // a plain byte search.
            this.utf16       = enc.equals("UTF16");
            this.conjunction = conjunction;
        }
    }

    //------------------------------------------------------------------------------------------------------------------
    //-- Constructor.
    //------------------------------------------------------------------------------------------------------------------
	AttestationCallback(Context context)
	{
        this.context = context;
		this.provider = null;
		this.safetyNetHelper = null;
		this.deviceCheckHelper = null;
		this.installedApps = null;
		this.installedAppsError = null;
		// Initialise local attestation state
		this.entryChecks = new ArrayList<EntryCheck>();
		this.patterns = new ArrayList<String>();
        this.lastError = null;
        this.serviceConnection = null;
        this.serviceBound = false;

        // With a null context neither helper is created. The SafetyNet and DeviceCheck calls then
        // return -19 or null.
        if (this.context != null)
        {
            // If GMS is available to the app then create the SafetyNetHelper for local use
            try
            {
                // Check for the presence of GMS library in this build of the SDK and that it's installed
                Class.forName("com.google.android.gms.common.GoogleApiAvailability");
                // The forName check comes first so that a build without the GMS library ends in
                // the catch below instead of using the class.
                GoogleApiAvailability gas = GoogleApiAvailability.getInstance();
                // SafetyNet is only enabled when Play Services reports SUCCESS. Any other result
                // leaves safetyNetHelper null.
                if (gas == null || gas.isGooglePlayServicesAvailable(this.context) != com.google.android.gms.common.ConnectionResult.SUCCESS)
                {
                    // Don't create the SafetyNetHelper (SafetyNet disabled for this device)
                    Log.i("Approov", "Google SafetyNet not available");
                }
                else
                {
                    // Create a SafetyNet helper for this context
                    this.safetyNetHelper = new SafetyNetHelper(this.context);
                }
            }
            catch (ClassNotFoundException ex)
            {
                Log.i("Approov", "Google GMS services not available");
            }

            // Create a Device helper for this context
            this.deviceCheckHelper = new DeviceCheckHelper(this.context);
        }
    }

    //------------------------------------------------------------------------------------------------------------------
    //-- Stores the service provider reference.
    //------------------------------------------------------------------------------------------------------------------
    void setProvider(ServiceProvider provider)
	{
		this.provider = provider;
	}

    //------------------------------------------------------------------------------------------------------------------
    //-- A callback used in JNI to add an entry check for scan-app, converting the number parameters from strings.
    //------------------------------------------------------------------------------------------------------------------
    public int ajc_asf(String name, String size, String crc)
    {
    	int szLong;
    	long crcLong;
    	try
		{
    		szLong =  Integer.parseInt(size);
    		// The size is decimal and the CRC is hex; "1a2b" parses to 0x1a2b. A value out of
    		// range for int or long counts as a parse failure and returns -7.
    		crcLong =  Long.parseLong(crc, 16);
		}
		catch (NumberFormatException e)
		{
			return -7;
		}
    	EntryCheck nc = new EntryCheck(name, szLong, crcLong);
        entryChecks.add(nc);
    	return 0;
    }

    //------------------------------------------------------------------------------------------------------------------
    //-- A callback used in JNI to add a package name pattern for scan-app.
    //------------------------------------------------------------------------------------------------------------------
    public int ajc_asi(String pattern)
    {
        patterns.add(pattern);
        return 0;
    }

    //------------------------------------------------------------------------------------------------------------------
    //-- A callback used in JNI to pass a content rule for scan-app, converting the size parameter from a string.
    //------------------------------------------------------------------------------------------------------------------
    public int ajc_ass(String entryName, String maxSize, String pattern, String enc, String conjunction)
    {
        int iMaxSize;
        try
        {
            iMaxSize =  Integer.parseInt(maxSize);
        }
        catch (NumberFormatException e)
        {
            return -7;
        }
        ContentRule rule = new ContentRule(entryName, iMaxSize, pattern, enc, conjunction);
        // Fails with a NullPointerException if neither ajc_css nor ajc_nce has created the list
        // yet.
        contentRules.add(rule);
        return 0;
    }

    //------------------------------------------------------------------------------------------------------------------
    //-- Reset the attestation callback interface.
    //------------------------------------------------------------------------------------------------------------------
    public void ajc_css()
    {
        // Initialise local attestation state
        entryChecks = new ArrayList<EntryCheck>();
        // The app list cache and lastError are kept. Only the scan rules and patterns are
        // replaced.
        contentRules = new ArrayList<ContentRule>();
        patterns = new ArrayList<String>();
    }

    //------------------------------------------------------------------------------------------------------------------
    //-- A callback used in JNI to return whether a debugger is connected or being waited for.
    //------------------------------------------------------------------------------------------------------------------
    @SuppressWarnings({"PublicApi","WeakerAccess"})
    public final int ajc_dc()
    {
        int nDebugger = 0;
        if (Debug.isDebuggerConnected() || Debug.waitingForDebugger())
            nDebugger = 1;

        return nDebugger;
    }

    //------------------------------------------------------------------------------------------------------------------
    //-- A callback used in JNI to return the path of the application package.
    //------------------------------------------------------------------------------------------------------------------
    @SuppressWarnings({"PublicApi","WeakerAccess"})
    public final String ajc_eap()
    {
        // Get the source directory of the application from the package manager
        String strApkPath = null;
        // Unlike ajc_esp this does not check context, so it needs a non-null context.
        String packageName = this.context.getPackageName();
        PackageManager pm = context.getPackageManager();

        try
    	{
            ApplicationInfo applicationInfo	= pm.getApplicationInfo(packageName, 0);
            strApkPath = applicationInfo.sourceDir;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			strApkPath = null;
		}

    	return strApkPath;
    }

    //------------------------------------------------------------------------------------------------------------------
    //-- A callback used in JNI to return the path of the application package with two NUL characters appended.
    //------------------------------------------------------------------------------------------------------------------
    @SuppressWarnings({"PublicApi","WeakerAccess"})
    public final String ajc_esp()
    {
		// Check the context is valid and abort if not
		if (this.context == null)
		{
			return null;
		}

		// Get the source directory of the application from the package manager
		String strApkPath = null;
		String packageName = this.context.getPackageName();
		PackageManager pm = context.getPackageManager();

		try
		{
			ApplicationInfo applicationInfo	= pm.getApplicationInfo(packageName, 0);
			strApkPath = applicationInfo.sourceDir;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// The result is sourceDir followed by two NUL characters, so it is always two
			// characters longer than the path.
			return null;
		}

		// Append padding on the string and return the result
		return strApkPath + "\0\0";
	}

    //------------------------------------------------------------------------------------------------------------------
    //-- A callback used in JNI to check a feature restriction. For "no-package-query" this determines whether the
    //-- visibility of other packages is restricted.
    //------------------------------------------------------------------------------------------------------------------
    @SuppressWarnings({"PublicApi","WeakerAccess"})
    public int ajc_fc(String check)
    {
        // The M check is needed because checkSelfPermission exists only from API 23. Any check
        // name other than "no-package-query" returns 0.
        if (check.equals("no-package-query") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && this.context != null)
        {
            // Return 1 if the application is targeting API 30 (Android 11) or higher and doesn't have a query-all-packages permission
            ApplicationInfo appInfo = this.context.getApplicationInfo();
            // Returns 1 only when the target is API 30 or higher and QUERY_ALL_PACKAGES is not
            // granted.
            if (appInfo.targetSdkVersion >= Build.VERSION_CODES.R && this.context.checkSelfPermission("android.permission.QUERY_ALL_PACKAGES") != PackageManager.PERMISSION_GRANTED)
                return 1;
        }

        // Return default of 0
        return 0;
    }

    //------------------------------------------------------------------------------------------------------------------
    //-- A callback used in JNI to return the attestation data from the provider, if one has been set.
    //------------------------------------------------------------------------------------------------------------------
    @SuppressWarnings({"PublicApi","WeakerAccess"})
    public String ajc_gam()
    {
        if (provider != null)
            return provider.getAttestationToken();

        return null;
    }

    //------------------------------------------------------------------------------------------------------------------
    //-- A callback used in JNI to return a named device property.
    //------------------------------------------------------------------------------------------------------------------
    @SuppressWarnings({"PublicApi","WeakerAccess"})
    public String ajc_gdp(String property)
    {
       	// Return the appropriate property from the build info, for rare properties API 23 or above is required
       	String value = null;
    	// Unknown property names fall through and return null. The Settings and Installer cases
    	// use the context without a null check, so they need one to have been supplied.
    	switch (property)
    	{
    		case "AdbEnabled":
                // Settings.Global returns null when the setting has never been written.
                value = Settings.Global.getString(context.getContentResolver(), Settings.Global.ADB_ENABLED);
                break;
            case "DeviceProvisioned":
                value = Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_PROVISIONED);
                break;
            case "DevSettingsEnabled":
                value = Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED);
                break;
            case "HttpProxy":
                value = Settings.Global.getString(context.getContentResolver(), Settings.Global.HTTP_PROXY);
                break;

    		case "Board":
    			value = Build.BOARD;
                break;
            case "Bootloader":
                value = Build.BOOTLOADER;
                break;
            case "Brand":
                value = Build.BRAND;
                break;
            case "Device":
                value = Build.DEVICE;
                break;
            case "Display":
                value = Build.DISPLAY;
                break;
            case "Fingerprint":
                value = Build.FINGERPRINT;
                break;
            case "Hardware":
                value = Build.HARDWARE;
                break;
            case "Host":
                value = Build.HOST;
                break;
            case "ID":
                value = Build.ID;
                break;
            case "Manufacturer":
                value = Build.MANUFACTURER;
                break;
            case "Model":
                value = Build.MODEL;
                break;
            case "Product":
                value = Build.PRODUCT;
                break;
            case "Serial":
                value = Build.SERIAL;
                break;
            case "Tags":
                value = Build.TAGS;
                break;
            case "Type":
                value = Build.TYPE;
                break;
            case "User":
                value = Build.USER;
                break;

    		case "Installer":
                // Get the package manager and the package name
                String packageName = this.context.getPackageName();
                PackageManager pm = this.context.getPackageManager();

                // Get the installing package
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    // Using the deprecated method to work on devices below API 30
                    value = pm.getInstallerPackageName(packageName);
                    // The two not-found strings differ by API path, so the caller can tell which
                    // method was used.
                    if (value == null)
                        value = "NotFound(LT30)";
                } else {
                    // Use the new InstallSourceInfo to get the installing package on newer devices
                    try {
                        value = pm.getInstallSourceInfo(packageName).getInstallingPackageName();
                        if (value == null)
                            value = "NotFound(GE30)";
                    } catch (PackageManager.NameNotFoundException e) {
                        value = "NameNotFoundException";
                    }
                }
                break;

    		case "Version.SDK_Int":
    			value = String.valueOf(Build.VERSION.SDK_INT);
                break;

    		default:
    			switch (property)
				{
					// These fields are read only from API 23. On older devices the value stays
					// null.
					case "Version.Base_OS":			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)	value = Build.VERSION.BASE_OS;	break;
					case "Version.Release":	    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)	value = Build.VERSION.RELEASE;	break;
					case "Version.Security_Patch":	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) value = Build.VERSION.SECURITY_PATCH;	break;

					case "Version.Codename":		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) value = Build.VERSION.CODENAME;	break;
					case "Version.Incremental":
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) value = Build.VERSION.INCREMENTAL;	break;
					case "Version.Preview_SDK_Int":	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) value = String.valueOf(Build.VERSION.PREVIEW_SDK_INT); break;
				}
    			break;
    	}

    	return value;
    }

    //------------------------------------------------------------------------------------------------------------------
    //-- A callback used in JNI to return the device env and system props as a string.
    //------------------------------------------------------------------------------------------------------------------
    @SuppressWarnings({"PublicApi","WeakerAccess"})
    public String ajc_gep()
    {
        StringBuffer props = new StringBuffer();
        try
        {
            for (Map.Entry<String, String> entry : System.getenv().entrySet())
            {
                props.append(entry.getKey()).append(": ").append(entry.getValue()).append("\n");
            }

            // A blank line separates the environment block from the system property block. Each
            // line has the form "key: value".
            props.append("\n");
            Properties properties = System.getProperties();
            for (String keyName : properties.stringPropertyNames())
            {
                props.append(keyName).append(": ").append(properties.getProperty(keyName)).append("\n");
            }
        }
        catch (Exception exception)
        {
            // A failure returns the exception text in place of the listing, not null.
            return "Exception: " + exception.toString();
        }

        return props.toString();
    }

    //------------------------------------------------------------------------------------------------------------------
    //-- A callback used in JNI to return the application file directory.
    //------------------------------------------------------------------------------------------------------------------
    @SuppressWarnings({"PublicApi","WeakerAccess"})
    public String ajc_gfd()
    {
        if (this.context == null)
            return "";

        return this.context.getFilesDir().getAbsolutePath();
    }


    //------------------------------------------------------------------------------------------------------------------
    //-- A callback used in JNI to return the last error that has occurred within this callback interface implementation.
    //------------------------------------------------------------------------------------------------------------------
    @SuppressWarnings({"PublicApi","WeakerAccess"})
    public String ajc_gle()
    {
        return this.lastError;
    }

    //------------------------------------------------------------------------------------------------------------------
    //-- A callback used in JNI to return the token from the DeviceCheck helper.
    //------------------------------------------------------------------------------------------------------------------
    @SuppressWarnings({"PublicApi","WeakerAccess"})
    final public String ajc_gpt()
    {
        if (this.deviceCheckHelper != null)
            return this.deviceCheckHelper.getToken();

        return null;
    }

    //------------------------------------------------------------------------------------------------------------------
    //-- A callback used in JNI to return the status from the DeviceCheck helper.
    //------------------------------------------------------------------------------------------------------------------
    @SuppressWarnings({"PublicApi","WeakerAccess"})
    final public int ajc_gpe()
    {
        if (this.deviceCheckHelper != null)
            return this.deviceCheckHelper.getStatus();

        return -19; // DeviceCheck not enabled
    }

    //------------------------------------------------------------------------------------------------------------------
    //-- A callback used in JNI to return the humanly-understandable label for a given package.
    //------------------------------------------------------------------------------------------------------------------
    @SuppressWarnings({"PublicApi","WeakerAccess"})
    public String ajc_gpl(String packageName)
    {
        // Check the context is valid
        if (this.context == null)
            return null;

        // Get the application label and then return the result
        String retStr = null;
        PackageManager pm = this.context.getPackageManager();
        try
        {
            ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
            retStr = pm.getApplicationLabel(ai).toString();
        }
        catch (final PackageManager.NameNotFoundException e)
        {
            retStr = null;
        }

        // Return the application label result
        return retStr;
    }

    //------------------------------------------------------------------------------------------------------------------
    //-- A callback used in JNI to return the signature for a given package. No signature is provided.
    //------------------------------------------------------------------------------------------------------------------
    @SuppressWarnings({"unused", "WeakerAccess"})
    public byte[] ajc_gsi(String packageName, int flags)
    {
        return null;
    }

    //------------------------------------------------------------------------------------------------------------------
    //-- A callback used in JNI to return the status from the SafetyNet helper.
    //------------------------------------------------------------------------------------------------------------------
    @SuppressWarnings({"PublicApi","WeakerAccess"})
    final public int ajc_gse()
    {
        if (this.safetyNetHelper != null)
            return this.safetyNetHelper.getStatus();

        return -19; // SafetyNet not enabled
    }

    //------------------------------------------------------------------------------------------------------------------
    //-- A callback used in JNI to return the token from the SafetyNet helper.
    //------------------------------------------------------------------------------------------------------------------
    @SuppressWarnings({"PublicApi","WeakerAccess"})
    final public String ajc_gst()
    {
        if (this.safetyNetHelper != null)
            return this.safetyNetHelper.getToken();

        return null;
    }

    //------------------------------------------------------------------------------------------------------------------
    //-- A callback used in JNI to return the name, state and stack trace of every thread.
    //------------------------------------------------------------------------------------------------------------------
    @SuppressWarnings({"PublicApi","WeakerAccess"})
    public  String ajc_gti()
    {
        Map<Thread, StackTraceElement[]> stackTraces = Thread.getAllStackTraces();
        StringBuilder sb = new StringBuilder();

        for (Map.Entry<Thread, StackTraceElement[]> entry : stackTraces.entrySet())
        {
            Thread thread = entry.getKey();
            sb.append("Thread Name: ").append(thread.getName()).append(", State: ").append(thread.getState()).append(System.lineSeparator());

            StackTraceElement[] stackElements = entry.getValue();
            for (StackTraceElement element : stackElements)
                sb.append("  ").append(element).append(System.lineSeparator());

            sb.append(System.lineSeparator());
        }

        return sb.toString();
    }

    //------------------------------------------------------------------------------------------------------------------
    //-- A callback used in JNI to initiate a search within an isolated process.
    //------------------------------------------------------------------------------------------------------------------
    public int ajc_ifs(String startPath, String endPath)
    {
        // Bind to the isolated service if not already bound
        if (serviceConnection == null && context != null)
        {
            // The connection is stored before the bind is tried and is never cleared. A bind that
            // fails or times out is therefore not retried by later calls. Those calls return -49
            // until the connection callback fires.
            serviceConnection = new ServiceConnection()
            {
                @Override
                public void onServiceConnected(ComponentName componentName, IBinder iBinder)
                {
                    isolatedService = IIsolatedService.Stub.asInterface(iBinder);
                    serviceBound = true;
                    Log.i("Approov", "Isolated service bound: " + componentName.flattenToShortString());
                }

                @Override
                public void onServiceDisconnected(ComponentName componentName)
                {
                    serviceBound = false;
                    Log.i("Approov", "Isolated service unbound: " + componentName.flattenToShortString());
                }
            };

            // Bind to the isolated service in the current process
            Intent intent = new Intent(context, IsolatedService.class);
            try
            {
                // Attempt to bind to the service, creating it if it's not already running
                if (context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE))
                {
                    Log.i("Approov", "Isolated service binding initiated: " + intent.toString());

                    // Spin wait up-to 0.25s for it to be bound
                    int count = 0;
                    // Waits at most 10 × 25 ms = 250 ms. The connection callbacks are delivered on
                    // the main thread, so serviceBound can only change during this wait when the
                    // method runs on another thread.
                    while (!serviceBound && count++ < 10)
                    {
                        try { Thread.sleep(25); } catch (InterruptedException ignored) {}
                    }
                    // Binding may still complete later. A later call then finds serviceBound set
                    // and performs the search.
                    if (!serviceBound)
                        Log.i("Approov", "Isolated service not bound within the wait period");
                }
            }
            catch (SecurityException ignored)
            {
                Log.i("Approov", "Security exception binding to isolated service");
            }
        }

        // Perform the search if the service has been bound to the current process
        if (serviceBound)
        {
            // Call the isolated service function to perform the search
            int fileFound;
            try
            {
                // A positive result from the service becomes 0, zero becomes -12 and negative
                // becomes -2. A remote failure gives -50.
                fileFound = isolatedService.performFileSearch(startPath, endPath);
            }
            catch (RemoteException ignored)
            {
                // serviceBound is left unchanged. A disconnect is only seen through
                // onServiceDisconnected.
                return -50;
            }

            // Handle the possible file found result on the other side of the RPC boundary
            if (fileFound < 0)
                return -2;
            else
            if (fileFound == 0)
                return -12;
            else
                return  0;
        }

        // Return if search failed (service not bound or failed in creation)
        return -49;
    }

    //------------------------------------------------------------------------------------------------------------------
    //-- A callback used in JNI to return the names of the installed packages, one per line.
    //------------------------------------------------------------------------------------------------------------------
    @SuppressWarnings({"PublicApi","WeakerAccess"})
    public String ajc_ipl()
    {
        List<ApplicationInfo> apps = getInstalledApps();
        // On failure the error text is returned in place of the list. It is null when there is no
        // context.
        if (apps == null)
            return installedAppsError;

        StringBuffer sb = new StringBuffer();
        for (ApplicationInfo info: apps)
            sb.append(info.packageName).append("\n");

        return sb.toString();
    }

    //------------------------------------------------------------------------------------------------------------------
    //-- A callback used in JNI to list the declared methods of a class whose access flags match the given flags.
    //------------------------------------------------------------------------------------------------------------------
    @SuppressWarnings({"PublicApi","WeakerAccess"})
    public String ajc_mml(String accessFlags, String className)
    {
        // An empty flags string, or "0", lists every declared method.
        int methodAccessFlags = 0;
        if (!"".equals(accessFlags))
        {
            try
            {
                methodAccessFlags = Integer.parseInt(accessFlags);
            }
            catch (NumberFormatException e)
            {
                return null;
            }
        }

        Method targetMethod;
        try
        {
            // Method.getAccessFlags is looked up by reflection, so a runtime without it returns
            // null here instead of failing.
            Class<?> methodClass = Class.forName("java.lang.reflect.Method");
            targetMethod = methodClass.getMethod("getAccessFlags");
        }
        catch (ClassNotFoundException | NoSuchMethodException e)
        {
            return null;
        }

        Class<?> clazz;
        try
        {
            clazz = Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            return null;
        }

        try
        {
            StringBuffer methods = new StringBuffer();
            int matched = 0;
            for (Method method: clazz.getDeclaredMethods())
            {
                int nMethodAccessFlags = (int)targetMethod.invoke(method);
                // A method matches when it shares any bit with the given flags, not all of them.
                // Flags 9 select methods with bit value 1 or bit value 8 set.
                if ((nMethodAccessFlags & methodAccessFlags) != 0 || methodAccessFlags == 0)
                {
                    matched++;
                    methods.append(method.getName()).append("\n");
                }
            }

            // The count line is added only when something matched. With no matches the result is
            // an empty string, not null.
            if (matched != 0)
                methods.append("Matched " + matched + "\n");

            return methods.toString();
        }
        catch (InvocationTargetException | IllegalAccessException e)
        {
            return null;
        }
    }

    //------------------------------------------------------------------------------------------------------------------
    //-- A callback used in JNI to return an archive offset value for a given APK: the central directory offset ("cd"),
    //-- the end of central directory offset ("ed") or the signing block offset ("sb").
    //------------------------------------------------------------------------------------------------------------------
    @SuppressWarnings({"PublicApi","WeakerAccess"})
    public int ajc_gao(String value, String archive)
	{
	    // Cleared first so that ajc_gle reports only a failure from this call.
	    lastError = null;
	    RandomAccessFile r = null;
        DataSource source;
        try
        {
            // Open the archive for read and create a source to use the reference
            r = new RandomAccessFile(archive, "r");
            // The data source covers the whole file, from offset 0 to its length.
            source = ApkUtils.asDataSource(r, 0, r.length());
            r.length();
        }
        catch (FileNotFoundException e)
        {
            lastError = e.toString();
            if (r != null)
            {
                try { r.close(); } catch (IOException ex) { /* Do nothing, not really a problem */ }
            }
            return -2;
        }
        catch (IOException e)
        {
            lastError = e.toString();
            // The constructor's FileNotFoundException is caught above, so r has been opened when
            // this handler runs.
            try { r.close(); } catch (IOException ex) { /* Do nothing, not really a problem */ }
            return -3;
        }
        catch (Exception e)
        {
            lastError = e.toString();
            if (r != null)
            {
                try { r.close(); } catch (IOException ex) { /* Do nothing, not really a problem */ }
            }
            return -7;
        }

        // Locate the zip sections of the source
        ApkUtils.ZipSections centralDirectory;
        try
        {
            // Each step maps its failures to its own codes, so the caller can tell which stage
            // stopped.
            centralDirectory = ApkUtils.findZipSections(source);
        }
        catch (ApkUtils.ZipFormatException e)
        {
            lastError = e.toString();
            try { r.close(); } catch (IOException ex) { /* Do nothing, not really a problem */ }
            return -28;
        }
        catch (IOException e)
        {
            lastError = e.toString();
            try { r.close(); } catch (IOException ex) { /* Do nothing, not really a problem */ }
            return -27;
        }
        catch (Exception e)
        {
            lastError = e.toString();
            try { r.close(); } catch (IOException ex) { /* Do nothing, not really a problem */ }
            return -29;
        }

        // Locate the signing block offset from the source and central directory
        long sb;
        try
        {
            sb = ApkUtils.findSigningBlockOffset(source, centralDirectory);
        }
        catch (IOException e)
        {
            lastError = e.toString();
            try { r.close(); } catch (IOException ex) { /* Do nothing, not really a problem */ }
            return -31;
        }
        catch (ApkUtils.SigningBlockNotFoundException e)
        {
            lastError = e.toString();
            try { r.close(); } catch (IOException ex) { /* Do nothing, not really a problem */ }
            return -30;
        }
        catch (Exception e)
        {
            lastError = e.toString();
            try { r.close(); } catch (IOException ex) { /* Do nothing, not really a problem */ }
            return -32;
        }

        // Get the central directory and end of central directory offsets
        long cd = centralDirectory.getCentralDirectoryOffset();
        // Both offsets are read before the file is closed below.
        long ed = centralDirectory.getEndOfCentralDirectoryOffset();

        // Release the file
        try { r.close(); } catch (IOException ex) { /* Do nothing, not really a problem */ }

		// Return the value
		switch (value)
		{
			case "cd":
                // The long offsets are cast to int, keeping only the low 32 bits. An offset past
                // Integer.MAX_VALUE does not come back unchanged.
                return (int)cd;

			case "ed":
                return (int)ed;

            case "sb":
                return (int)sb;
		}

		// Any name other than "cd", "ed" or "sb" gives -19, even though the archive was read.
		return -19;
	}

    //------------------------------------------------------------------------------------------------------------------
    //-- A callback used in JNI to return whether a package is installed on the device or not.
    //------------------------------------------------------------------------------------------------------------------
    @SuppressWarnings({"PublicApi","WeakerAccess"})
    public int ajc_pc(String packageName)
    {
        // Check the context is valid
        if (this.context == null)
            return 0;

        // Check if a package with the given name is installed
        PackageManager pm = this.context.getPackageManager();
        try
        {
            // Get the package info, it will throw an exception if not installed
            pm.getPackageInfo(packageName, 0);
            return 1; // Installed
        }
        catch (final PackageManager.NameNotFoundException e)
        {
            return 0; // Not installed
        }
    }

    //------------------------------------------------------------------------------------------------------------------
    //-- A callback used in JNI to scan the installed applications and report the entry checks and content rules
    //-- that match their archives.
    //------------------------------------------------------------------------------------------------------------------
    @SuppressWarnings({"PublicApi","WeakerAccess"})
    public String ajc_sia(String matchingAppPattern, String maxTime, String minSize, String maxSize)
    {
        // Check the context is valid
        if (this.context == null)
        {
            return null;
        }

        // Compile the matching app regex pattern
        Pattern appPattern = null;
        try
        {
            appPattern = Pattern.compile(matchingAppPattern);
        }
        catch (PatternSyntaxException ex)
        {
            return null;
        }

        // Compile all of the existing pattern strings to regex matchers
        List<Pattern> cPatterns = new ArrayList<Pattern>();
        for (String sPattern: patterns)
        {
            // Compile the string pattern to a Java pattern
            Pattern pt = null;
            try
            {
                pt = Pattern.compile(sPattern);
            }
            catch (PatternSyntaxException ex)
            {
                return null;
            }

            // Add the matcher to the array of matchers
            cPatterns.add(pt);
        }

        // Parse the integer string values to ints
        int  maxTimeValue = 0;
        int  minSizeValue = 0;
        int  maxSizeValue = 0;
        try
        {
            maxTimeValue = Integer.parseInt(maxTime);
            minSizeValue = Integer.parseInt(minSize);
            maxSizeValue = Integer.parseInt(maxSize);
        }
        catch (NumberFormatException e)
        {
            return null;
        }

        // Initialise the start time of the search
        long startTime = System.currentTimeMillis();

        // Write out the report of existing applications installed
        StringBuilder sb = new StringBuilder();
        this.context.getPackageManager();
        List<ApplicationInfo> packages = getInstalledApps();
        if (packages == null)
        {
            if (installedAppsError != null)
                return sb.append("SCAN-APP_ERROR: " + installedAppsError).append(System.lineSeparator()).toString();
            else
                return null;
        }

        long elapsedTimeMillis1 = System.currentTimeMillis() - startTime;
        sb.append("GET-INSTALLED-APPS-TIME=" + elapsedTimeMillis1 + "ms");
        sb.append(System.lineSeparator());

        // Check each of the installed applications
        for (ApplicationInfo packageInfo: packages)
        {
            // Check whether the package name matches any of the patterns
            boolean skip = false;
            // After the first match the remaining patterns are still looped over but not matched
            // again. skip ends up true if any always-scanned pattern matched the package name.
            for (Pattern pattern: cPatterns)
            {
                // Create a matcher and check it on the current package name
                Matcher matcher = pattern.matcher(packageInfo.packageName);
                if (skip || matcher.matches())
                {
                    skip = true;
                    continue;
                }
            }

            // Packages matching the app pattern are not scanned unless they matched one of the patterns
            Matcher matcher = appPattern.matcher(packageInfo.packageName);
            // A package is scanned when it matched an always-scanned pattern, or when it does not
            // match the app pattern.
            if (skip || !matcher.matches())
            {
                // Only scan the package if its archive size is within the permitted range
                long fileSize = 0;
                // Any failure to open or measure the archive leaves this false, so the package is
                // left out of the report silently.
                boolean fileSizePermitted = false;

                // Attempt to determine the file from the source location
                try
                {
                    // Get the RandomAccessFile length
                    RandomAccessFile file = new RandomAccessFile(packageInfo.sourceDir, "r");
                    // The range is inclusive at both ends. With minSize 1000 and maxSize 5000, a
                    // 5000-byte archive is scanned and a 5001-byte one is not.
                    fileSize = file.length();
                    file.close();

                    // Check that the file is in the size range
                    fileSizePermitted = (fileSize >= minSizeValue && fileSize <= maxSizeValue);
                }
                catch (Exception ignored)
                {
                    // Ignore the exception, the file size is not permitted
                }

                // Check the permitted size and proceed with the comparisons if permitted
                if (fileSizePermitted)
                {
                    // Generate the package-info header
                    sb.append(packageInfo.packageName).append(":").append(packageInfo.sourceDir).append(":").append(fileSize).append(" bytes").append(System.lineSeparator());

                    // Check the entries of the package archive
                    try
                    {
                        // Create a zipfile from the existing source directory
                        ZipFile zipFile = new ZipFile(packageInfo.sourceDir);

                        // Check the entry names, sizes CRCs of all entries
                        for (EntryCheck entryCheck: entryChecks)
                        {
                            // Report the entry with its size and CRC if present
                            ZipEntry zipEntry = zipFile.getEntry(entryCheck.entryName);
                            // Entry checks for names absent from the archive produce no line at
                            // all.
                            if (zipEntry != null)
                            {
                                sb.append("  ").append(zipEntry.getName());
                                sb.append(", size=").append(zipEntry.getSize());
                                // The CRC is printed in lower-case hex without leading zeros. This
                                // is the same base that ajc_asf parses.
                                String crc = Long.toHexString(zipEntry.getCrc());
                                sb.append(", crc=").append(crc);

                                // Check the entry file details against the entry check
                                if (zipEntry.getSize() == entryCheck.size && zipEntry.getCrc() == entryCheck.crc)
                                    sb.append(", SCAN-APP-MATCHED");

                                sb.append(System.lineSeparator());
                            }
                        }

                        // Build a set of distinct conjunction strings
                        final Set<String> conjunctions = new HashSet<String>();
                        // The set starts with every non-empty conjunction name. Any rule in a
                        // group that fails takes the name out. Names still present after all rules
                        // have run are reported as whole-set matches. The set is rebuilt for each
                        // package.
                        for (ContentRule rule: contentRules)
                        {
                            if (rule.conjunction.length() != 0)
                                conjunctions.add(rule.conjunction);
                        }

                        // Check the content rules, this involves decompressing and searching for a pattern
                        for (ContentRule rule: contentRules)
                        {
                            // Check the entry name against this location
                            boolean pass = false;
                            ZipEntry zipEntry = zipFile.getEntry(rule.entryName);
                            // A rule whose conjunction was already removed by an earlier failing
                            // rule in the same group is not decompressed. It counts as failed.
                            // With rules A and B both in group g, a failure of A means B is never
                            // searched.
                            if (zipEntry != null && zipEntry.getSize() <= rule.maxSize && (rule.conjunction.length() == 0 || conjunctions.contains(rule.conjunction)))
                            {
                                // Report the decompression operation
                                sb.append("  uncompressing ").append(zipEntry.getName());

                                // Locate the input stream and decompress the entry content into a byte array output stream
                                InputStream entryInputStream = zipFile.getInputStream(zipEntry);
                                ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();

                                // Create and use a chunk of memory
                                int inputSize = entryInputStream.available();
                                // The buffer is sized by available() on the entry stream. If that
                                // reports 0, the first read asks for 0 bytes and returns 0, so the
                                // output stays empty.
                                byte[] buffer = new byte[inputSize];
                                for (int length; (length = entryInputStream.read(buffer, 0, inputSize)) > 0; )
                                    byteOutputStream.write(buffer, 0, length);

                                // Report the input and output sizes and the pattern searched for
                                String pattern =  new String(rule.pattern, StandardCharsets.UTF_8);
                                sb.append(", inputSize=" + inputSize + ", outputSize=" + byteOutputStream.size() + ", pattern=" + pattern);

                                // Perform a search of the stream using the provided rule pattern
                                int i = 0; // Initialise the index
                                int j = 0; // Initialise the skip
                                boolean match = false;
                                byte[] input = byteOutputStream.toByteArray();
                                byte[] search = rule.pattern;
                                int searchFrom = 0;
                                // The window stops one pattern length short of the end. For a
                                // 10-byte entry and a 3-byte pattern, searchTo is 7, so start
                                // offsets 0 to 6 are tried.
                                int searchTo = input.length - search.length;
                                // In UTF16 mode up to one zero byte may be skipped per pattern
                                // byte. Taking off another pattern length keeps searchFrom + i + j
                                // inside the input. For the same 10-byte entry, searchTo drops to
                                // 4.
                                if (rule.utf16)
                                    searchTo -= search.length;
                                // If the entry is shorter than the window needs, searchTo is zero
                                // or negative. The loop body never runs and the rule fails.
                                while (searchFrom < searchTo)
                                {
                                    match = true;
                                    j = 0;
                                    // In UTF16 mode a zero byte before a pattern byte is stepped
                                    // over. An ASCII pattern "ab" therefore matches the bytes a,
                                    // 0, b, 0 as well as a plain "ab".
                                    for (i = 0; i < search.length; i++)
                                    {
                                        // Increment the skip if searching for UTF16
                                        if (rule.utf16 && input[searchFrom + i + j] == 0)
                                            j++;

                                        // Check the char pattern of the search
                                        if (input[searchFrom + i + j] != search[i])
                                        {
                                            match = false;
                                            break;
                                        }
                                    }

                                    // Only the first match is needed; the loop ends with match
                                    // true or with every start offset tried.
                                    if (match)
                                        break;

                                    searchFrom++;
                                }

                                // Report the pattern found in the extracted file after it's matched
                                if (match)
                                {
                                    pass = true;
                                    if (rule.conjunction.length() != 0)
                                        sb.append(", matched " + rule.conjunction);
                                    else
                                        sb.append(", SCAN-APP-MATCHED");
                                }

                                sb.append(System.lineSeparator());
                            }

                            // Check if the rule has a conjunction to remove if not passed
                            if (!pass && rule.conjunction.length() != 0)
                                conjunctions.remove(rule.conjunction);
                        }

                        // Report the conjunction set matches found, if any
                        Iterator<String> conjunct = conjunctions.iterator();
                        // Each surviving conjunction gets its own line. Set iteration order is
                        // unspecified, so these lines may come out in any order.
                        while (conjunct.hasNext())
                        {
                            // Display the conjunction and add a newline to terminate the entry
                            String thisConjunction = conjunct.next();
                            sb.append("CONJUNCTION-SET " + thisConjunction + " SCAN-APP-MATCHED" + System.lineSeparator());
                        }

                        // Close the zip file
                        zipFile.close();
                    }
                    catch (Exception ex)
                    {
                        // Return the error encountered
                        return sb.append("SCAN-APP_ERROR: " + ex.toString()).append(System.lineSeparator()).toString();
                    }

                    // Check whether the application scan has exceeded the specified time
                    long elapsedTimeMillis2 = System.currentTimeMillis() - startTime;
                    // The time limit is checked only after a package that passed the size range. A
                    // single large archive can take the scan well past maxTime before this check
                    // runs.
                    if (elapsedTimeMillis2 > maxTimeValue)
                        return sb.append("EXCEEDED-TIME=" + elapsedTimeMillis2 + "ms").append(System.lineSeparator()).toString();
                }
            }
        }

        long elapsedTimeMillis3 = System.currentTimeMillis() - startTime;
        sb.append("ELAPSED-TIME=" + elapsedTimeMillis3 + "ms");
        sb.append(System.lineSeparator());

        return sb.toString();
    }

    //------------------------------------------------------------------------------------------------------------------
    //-- A callback used in JNI to set the DeviceCheck attestation parameters.
    //------------------------------------------------------------------------------------------------------------------
    @SuppressWarnings({"PublicApi","WeakerAccess"})
    final public int ajc_spi(String keyAlias, String challengeSize, String challengeTimeout)
    {
        if (this.deviceCheckHelper != null)
        {
            // Parse the challengeSize parameter and check that it's 1 or greater
            int intChallengeSize;
            try
            {
                intChallengeSize = Integer.parseInt(challengeSize);
            }
            catch (NumberFormatException e)
            {
                return -7;
            }
            // A challenge size of 0 or less is rejected with -7.
            if (intChallengeSize < 1)
                return -7;

            // Parse the challengeTimeout parameter if non-null and check that it's 0 or greater
            long longChallengeTimeout = 0;
            if (challengeTimeout != null)
            {
                try
                {
                    longChallengeTimeout = Long.parseLong(challengeTimeout);
                }
                catch (NumberFormatException e)
                {
                    return -7;
                }
            }
            // A null timeout is treated as 0. Only negative values are rejected.
            if (longChallengeTimeout < 0)
                return -7;

            // Set the challenge parameters on the device helper
            this.deviceCheckHelper.setParams(keyAlias, intChallengeSize, longChallengeTimeout);

            return 0;
        }

        return -19; // DeviceCheck not enabled
    }

    //------------------------------------------------------------------------------------------------------------------
    //-- A callback used in JNI to set the SafetyNet attestation parameters.
    //------------------------------------------------------------------------------------------------------------------
    @SuppressWarnings({"PublicApi","WeakerAccess"})
    final public void ajc_ssn(String nonce, String scope)
    {
        if (this.safetyNetHelper != null)
            this.safetyNetHelper.setParams(nonce, scope);
    }

    //------------------------------------------------------------------------------------------------------------------
    //-- A method used for the scan applications API method. The installed applications are retrieved on-demand from
    //-- the package manager and cached in this class instance. The field is set to null to force regeneration of the
    //-- installed packages.
    //------------------------------------------------------------------------------------------------------------------
    public List<ApplicationInfo> getInstalledApps()
    {
        // A successful list, even an empty one, is cached until ajc_nce clears it. A failure is
        // not cached, so the next call queries the package manager again.
        if (installedApps == null && context != null)
        {
            PackageManager pm = context.getPackageManager();
            try
            {
                // Get the list of installed applications including their meta data
                installedApps = pm.getInstalledApplications(PackageManager.GET_META_DATA);
                installedAppsError = null;
            }
            catch (Exception ex)
            {
                // installedApps stays null here, so callers see null together with this message.
                installedAppsError = "Exception: " + ex.toString();
            }
        }

        // Returns null when context is null or the query failed.
        return installedApps;
    }

    //------------------------------------------------------------------------------------------------------------------
    //-- A method to reset the state of this class instance
    //------------------------------------------------------------------------------------------------------------------
    public final void ajc_nce()
    {
        // Unlike ajc_css, this also drops the cached app list and the last error, so the next scan
        // re-reads installed packages.
        installedApps = null;
        installedAppsError = null;
        entryChecks = new ArrayList();
        contentRules = new ArrayList();
        patterns = new ArrayList();
        lastError = null;
    }
}
