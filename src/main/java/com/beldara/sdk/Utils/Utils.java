/*
 * Clears the app's stored state and offers a word-capitalising helper. deleteAll clears
 * preferences and then each local helper's store in a fixed order. logout builds on deleteAll: it
 * cancels queued network requests, removes the app's accounts from AccountManager and then wipes
 * local data. capWords is a standalone string routine.
 */
package com.beldara.sdk.Utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.beldara.sdk.api.BeldaraApi;
import com.beldara.sdk.api.helpers.CompanyHelper;
import com.beldara.sdk.api.helpers.FieldDefinitionHelper;
import com.beldara.sdk.api.helpers.GameStateHelper;
import com.beldara.sdk.api.helpers.SocialProfileHelper;
import com.beldara.sdk.api.helpers.SocialProfileProviderHelper;
import com.beldara.sdk.api.helpers.StatusHelper;
import com.beldara.sdk.api.helpers.StatusTypeHelper;
import com.beldara.sdk.api.helpers.UserHelper;
import com.beldara.utils.Constants;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils
{
    public static void deleteAll() {
        // All deletes share this one try, so an exception from any helper skips every helper after
        // it. The exception is only printed, so callers get no signal that the wipe stopped
        // partway.
        try {
            PrefsUtils.clearAllPrefs();
            UserHelper userHelper = new UserHelper();
            userHelper.deleteAll();
            FieldDefinitionHelper fieldDefinitionHelper = new FieldDefinitionHelper();
            fieldDefinitionHelper.deleteAll();
            SocialProfileProviderHelper socialProfileProviderHelper = new SocialProfileProviderHelper();
            socialProfileProviderHelper.deleteAll();
            CompanyHelper companyHelper = new CompanyHelper();
            companyHelper.deleteAll();
            StatusTypeHelper statusTypeHelper = new StatusTypeHelper();
            statusTypeHelper.deleteAll();
            StatusHelper statusHelper = new StatusHelper();
            statusHelper.deleteAll();
            GameStateHelper gameStateHelper = new GameStateHelper();
            gameStateHelper.deleteAll();
            SocialProfileHelper socialProfileHelper = new SocialProfileHelper();
            socialProfileHelper.deleteAll();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Uppercases the first character and every lowercase a–z letter that follows a run of
     * whitespace; all other characters keep their case. For "ab  cd" the match is "  c" with end
     * 5, so "b  " is copied, then "C", then the tail "d", giving "Ab  Cd". An empty string throws
     * from substring(0,1), and null throws before that.
     */
    public static String capWords(String str) {
        Pattern pattern = Pattern.compile("\\s+[a-z]");
        Matcher matcher = pattern.matcher(str);
        // Starts at 1 because the first character is already copied, uppercased, into the builder.
        int start = 1; 
        int end;

        StringBuilder builder = new StringBuilder(str.substring(0,1).toUpperCase());

        while (matcher.find()) {
            end = matcher.end();
            // Copies everything from the previous stop through the whitespace, leaving out the
            // matched letter, which is appended next in upper case.
            builder.append(str.substring(start,end-1));
            builder.append(str.substring(end-1,end).toUpperCase());
            start=end;
        }
        // Appends whatever follows the last matched letter; with no match this is the whole string
        // after the first character.
        builder.append(str.substring(start,str.length()));
        return builder.toString();
    }


    /**
     * The url argument plays no part in the steps below.
     */
    public static void logout(Context context, String url) {
        // Cancelling first means Volley delivers no further responses once local data is wiped.
        // This needs a BeldaraApi to exist, because getsInstance() is null until one is
        // constructed.
        BeldaraApi.getsInstance().cancelAllRequest();
        AccountManager am = AccountManager.get(context);
        Account[] accounts = am.getAccountsByType(Constants.ACCOUNT_TYPE);
        for (Account acc : accounts) {
            // removeAccount gets no callback and its returned future is not awaited, so removal
            // runs asynchronously and may still be pending when the local wipe starts.
            am.removeAccount(acc, null, null);
        }
        Utils.deleteAll();
        // deleteAll already clears preferences first, but that clear sits inside its try. This
        // second call runs even when a helper there threw.
        PrefsUtils.clearAllPrefs();
    }
}
