package com.beldara.sdk.api.models;

import android.telephony.PhoneNumberUtils;

import com.beldara.sdk.Utils.BlobUtils;
import com.beldara.sdk.Utils.DateUtils;
import com.beldara.sdk.api.helpers.FieldDefinitionHelper;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * This class represents a person on beldara, including useful request parameters
 */
public class User extends BaseUser implements Serializable {
	/**
	 * Changing this value makes previously serialized User instances fail to deserialize.
	 */
	private static final long serialVersionUID = -3645753580341126699L;
	private long id;
	private String nickname;
	private boolean privacy_accepted;
	private String first_name;
	private String last_name;
	private String middle_name;
	private String phone;
	private String office_phone;
	private ArrayList<String> roles;
	private String email;
	private ArrayList<String> skills;
	private ArrayList<String> interests;
	private String birth_date;
	private String start_date;
	private Date birth_date_time;
	private Date start_date_time;
	private boolean sync_to_phone;
	private int start_date_year;
	private int start_date_month;
	private int start_date_day;
	private int birth_date_year;
	private int birth_date_month;
	private int birth_date_day;

	private boolean phone_message_channel;
	private boolean email_message_channel;
	public String avatar_data;
	private String avatar_url;
	/**
	 * The id of the user's selected social avatar, if one has been selected.
	 */
	private Integer social_avatar_id;
	private ArrayList<SocialProfile> social_profiles;
	public String include;
	private Long reports_to_id;
	private Date anniversary_notified;
	private Date birthday_notified;

	private HashMap<String, Object> custom_fields;
	private HashMap<String, Object> apps;
	private String bio;

	@Override
	public String getStringID() {
		// The id as a decimal string, for example 42 becomes "42".
		return "" + getId();
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public boolean getPrivacy_accepted() {
		return privacy_accepted;
	}

	/**
	 * A null argument is stored as false, because unboxing null into the primitive field would
	 * throw.
	 */
	public void setPrivacy_accepted(Boolean privacy_accepted) {
		if (privacy_accepted == null) {
			privacy_accepted = false;
		}
		this.privacy_accepted = privacy_accepted;
	}

	public String getFirst_name() {
		// Returns an empty string instead of null, so getName never contains the text "null".
		if (first_name == null) {
			return "";
		}
		return first_name;
	}

	public void setFirst_name(String first_name) {
		this.first_name = first_name;
	}

	public String getLast_name() {
		if (last_name == null) {
			return "";
		}
		return last_name;
	}

	public void setLast_name(String last_name) {
		this.last_name = last_name;
	}

	public String getMiddle_name() {
		return middle_name;
	}

	public void setMiddle_name(String middle_name) {
		this.middle_name = middle_name;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPhone() {
		return phone;
	}

	/**
	 * Get phone, optionally formatted for display
	 *
	 * @param format true ensures format, false returns raw string
	 * @return the user's phone
	 */
	public String getPhone(boolean format) {
		// Formatting runs only for a non-null number when requested. Otherwise the stored string
		// is returned unchanged.
		if (phone != null && format) {
			return PhoneNumberUtils.formatNumber(phone);
		} else {
			return phone;
		}
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getOffice_phone() {
		return office_phone;
	}

	public void setOffice_phone(String office_phone) {
		this.office_phone = office_phone;
	}

	public ArrayList<String> getRoles() {
		return roles;
	}

	public void setRoles(ArrayList<String> roles) {
		this.roles = roles;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public ArrayList<String> getSkills() {

		// When skills is null, a fresh empty list is returned and not stored, so adding to it does
		// not change this user.
		if (skills == null) {
			return new ArrayList<>();
		}
		return skills;
	}

	public void setSkills(ArrayList<String> skills) {
		this.skills = skills;
	}

	public ArrayList<String> getInterests() {
		if (interests == null) {
			return new ArrayList<>();
		}
		return interests;
	}

	public void setInterests(ArrayList<String> interests) {
		this.interests = interests;
	}

	public String getBirth_date() {
		return birth_date;
	}

	public void setBirth_date(String birth_date) {
		this.birth_date = birth_date;
	}


	public String getStart_date() {
		return start_date;
	}

	public void setStart_date(String start_date) {
		this.start_date = start_date;
	}

	public boolean isPhone_message_channel() {
		return phone_message_channel;
	}

	/**
	 * A null argument is stored as false, for the same unboxing reason as the other Boolean
	 * setters.
	 */
	public void setPhone_message_channel(Boolean phone_message_channel) {
		if (phone_message_channel == null) {
			phone_message_channel = false;
		}
		this.phone_message_channel = phone_message_channel;
	}

	public boolean isEmail_message_channel() {
		return email_message_channel;
	}

	public void setEmail_message_channel(Boolean email_message_channel) {
		if (email_message_channel == null) {
			email_message_channel = false;
		}
		this.email_message_channel = email_message_channel;
	}

	/**
	 * Get the id (if one exists) of this user's social avatar
	 *
	 * @return the ID of this user's social avatar, or 0 if none is set
	 */
	public int getSocial_avatar_id() {
		// An unset avatar id reads as 0, so callers cannot tell "none" apart from an id of 0.
		if (social_avatar_id == null) {
			return 0;
		}
		return social_avatar_id;
	}

	public void setSocial_avatar_id(int social_avatar_id) {
		this.social_avatar_id = social_avatar_id;
	}

	public ArrayList<SocialProfile> getSocial_profiles() {
		return social_profiles;
	}

	public void setSocial_profiles(ArrayList<SocialProfile> social_profiles) {
		this.social_profiles = social_profiles;
	}

	@Deprecated
	public long getReports_to_id() {
		// An unset manager id reads as 0.
		if (reports_to_id == null) {
			return 0;
		}
		return reports_to_id;
	}

	@Deprecated
	public void setReports_to_id(Long reports_to_id) {
		this.reports_to_id = reports_to_id;
	}

	public boolean getSync_to_phone() {
		return sync_to_phone;
	}

	public void setSync_to_phone(Boolean value) {
		if (value == null) {
			value = false;
		}
		sync_to_phone = value;
	}

	/**
	 * Represents the encoded profile photo data

	 * @return the encoded representation
	 */
	public String getAvatar_data() {
		return avatar_data;
	}

	/**
	 * Set the encoded profile photo data
	 *
	 * @param value encoded representation of image
	 */
	public void setAvatar_data(String value) {
		avatar_data = value;
	}

	/**
	 * Looks up the field by name through BlobUtils.getField and assigns the string directly. A
	 * missing or inaccessible field is ignored silently. The target field has to hold a String.
	 */
	public void setStaticField(String name, String value) {
		try {
			Field field = BlobUtils.getField(getClass(), name);
			field.set(this, value);
		} catch (IllegalAccessException | NoSuchFieldException e) {
			return;
		}
	}

	public String getInclude() {
		return include;
	}

	public void setInclude(String include) {
		this.include = include;
	}

	/**
	 * Get the user's biography
	 *
	 * @return user bio
	 */
	public String getBio() {
		return bio;
	}

	/**
	 * Set the user's biography
	 *
	 * @param bio the user's new bio
	 */
	public void setBio(String bio) {
		this.bio = bio;
	}

	public boolean isAdmin() {
		// Null roles count as not admin. The check is for the exact role string "company_admin".
		return getRoles() != null && getRoles().contains("company_admin");
	}

	private Links links;

	public Links getLinks() {
		return links;
	}

	public void setLinks(Links links) {
		this.links = links;
	}

	/**
	 * Returns the URL for the avatar image.
	 *
	 * @return the URL
	 */
	public String getAvatar_url() {
		return avatar_url;
	}

	/**
	 * Sets the URL for the avatar image.
	 *
	 * @param avatar_url The desired URL for the image
	 */
	public void setAvatar_url(String avatar_url) {
		this.avatar_url = avatar_url;
	}

	public Date getAnniversary_notified() {
		return anniversary_notified;
	}

	public void setAnniversary_notified(Date anniversary_notified) {
		this.anniversary_notified = anniversary_notified;
	}

	public Date getBirthday_notified() {
		return birthday_notified;
	}

	public void setBirthday_notified(Date birthday_notified) {
		this.birthday_notified = birthday_notified;
	}

	public HashMap<String, Object> getCustom_fields() {
		// Unlike skills and interests, the empty map is stored, so later changes to it are kept on
		// this user.
		if (custom_fields == null) {
			custom_fields = new HashMap<>();
		}
		return custom_fields;
	}

	public void setCustom_fields(HashMap<String, Object> custom_fields) {
		this.custom_fields = custom_fields;
	}

	public HashMap<String, Object> getApps() {
		return apps;
	}

	public void setApps(HashMap<String, Object> apps) {
		this.apps = apps;
	}

	public Date getBirth_date_time() {
		return birth_date_time;
	}

	public void setBirth_date_time(Date birth_date_time) {
		this.birth_date_time = birth_date_time;
	}

	public Date getStart_date_time() {
		return start_date_time;
	}

	public void setStart_date_time(Date start_date_time) {
		this.start_date_time = start_date_time;
	}

	/**
	 * The year of the birthday
	 */
	public int getBirth_date_year() {
		return birth_date_year;
	}

	public void setBirth_date_year(int birth_date_year) {
		this.birth_date_year = birth_date_year;
	}

	/**
	 * The month of the birthday
	 */
	public int getBirth_date_month() {
		return birth_date_month;
	}

	public void setBirth_date_month(int birth_date_month) {
		this.birth_date_month = birth_date_month;
	}

	/**
	 * The day of the birthday
	 */
	public int getBirth_date_day() {
		return birth_date_day;
	}

	public void setBirth_date_day(int birth_date_day) {
		this.birth_date_day = birth_date_day;
	}

	/**
	 * The year of the start date
	 */
	public int getStart_date_year() {
		return start_date_year;
	}

	public void setStart_date_year(int start_date_year) {
		this.start_date_year = start_date_year;
	}


	/**
	 * The month of the start date
	 */
	public int getStart_date_month() {
		return start_date_month;
	}

	public void setStart_date_month(int start_date_month) {
		this.start_date_month = start_date_month;
	}

	/**
	 * The day of the start date
	 */
	public int getStart_date_day() {
		return start_date_day;
	}

	public void setStart_date_day(int start_date_day) {
		this.start_date_day = start_date_day;
	}

	@Override
	public boolean equals(Object obj) {
		// Users are equal when they have the same concrete class and the same id. The other fields
		// are ignored.
		return obj != null && obj.getClass().equals(getClass()) && getId() == ((User) obj).getId();
	}

	@Override
	public int hashCode() {
		return (int) (id ^ (id >>> 32));
	}

	@Override
	public String getName() {
		// Uses the null-safe name getters. A user with only a first name "Ann" gives "Ann " with a
		// trailing space.
		return getFirst_name().concat(" ").concat(getLast_name());
	}

	public String toString() {
		return getName();
	}

	@Override
	public String getSearchDescriptor() {
		return getName();
	}

	/**
	 * Returns the value of the requested User property as a String, with date fields
	 * formatted for display.
	 *
	 * @param key The name of the property to look for
	 * @return The value of the property as a String
	 */
	public String getStaticField(String key) {
		try {
			FieldDefinition definition = new FieldDefinitionHelper().get(key);
			//Get the value first, before massaging
			String value = getRawValue(key);
			String formattedString = "";
			// Date values must be stored as yyyy-MM-dd. For example, "1990-04-12" becomes a
			// long-form date in the default locale. A birth date is shown without its year.
			if (definition.getField_type().equals("date")) {
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
				try {
					Date date = dateFormat.parse(value);
					if (definition.getField_name().equals("birth_date")) {
						formattedString = DateUtils.formatDateNoYear(date, DateFormat.LONG);
					} else {
						DateFormat formatter = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault());
						formattedString = formatter.format(date);
					}
					return formattedString;
				} catch (ParseException e) {
					// On a parse failure, execution falls through and returns the unformatted raw
					// value.
					e.printStackTrace();
				}
			}
			return value;
		} catch (RuntimeException e) {
			//Try to get the value from custom fields instead
			return BlobUtils.getStringFromObject(getCustom_fields().get(key));
		}
	}


	public String getRawValue(String key) {
		try {
			// Reads a declared field by name and converts it to a string. If that fails, the key
			// is looked up in custom_fields. getCustom_fields never returns null, so this lookup
			// cannot fail on the map itself.
			Field field = BlobUtils.getField(getClass(), key);
			Object value = field.get(this);
			return BlobUtils.getStringFromObject(value);
		} catch (RuntimeException | IllegalAccessException | NoSuchFieldException e) {
			//Try to get the value from custom fields instead
			return BlobUtils.getStringFromObject(getCustom_fields().get(key));
		}
	}
}
