package com.beldara;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.beldara";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "production";
  public static final int VERSION_CODE = 5013;
  public static final String VERSION_NAME = "3.10.0";
  public static final boolean IS_NEW_ARCHITECTURE_ENABLED = false;
  public static final boolean IS_HERMES_ENABLED = true;
  public static final String AIRBRAKE_PROJECT_KEY = "U2FsdGVkX19caP1OslEx8wiEt2iUYWKTeEJrBhCiGV+B2A7r1kmUvPofB5L2sSy27jdpLAE+SsRCVEzju7oNSw==";
  public static final String AIRBRAKE_PROJECT_ID = "U2FsdGVkX19Lxy4jouC0baObMv55LgVu9fjpO9Y/rcw=";
  public static final String BASE_URL = "U2FsdGVkX19ZGjAo1HX0A7QyyUaZrmDJf0t6ariP5qWKjhFeQwFxk1eyUVwYIWQk";
  public static final String ZENDESK_URL = "U2FsdGVkX19O5i6dRfkIYHnYSXpIwZj6FBonPifDtOI/ie2VSDymnO1xX8US6L2m";
  public static final String SEGMENT_WRITE_KEY = "U2FsdGVkX184gev9WuQ1Nkwo1fVa7N7jJizxvPv+dHA=";
  public static final String GOOGLE_MAPS_API_KEY = "U2FsiDKfC41q2Q9qU3TjqO+Rbg9l1APvGe9nxNyX4DoJSkmF7ylKLvo5cxWmwsoGI8ra5A+ZCtilg8EGRLLEbJ==";
  public static final String OAUTH_CALLBACK = "U2FsdGVkX18raP7lLSOLiHI8/ATXR+oruKA3NimpkZcmDf7plB6r/wS9ln5FRCii";
  public static final String OAUTH_CLIENT_ID = "U2FsdGXaC3+1M721C7ESjSSTPVd30F452IkH1UM0fQhwccj9aAQHL0Tt/NXKpzv28lFadmabGOejN/HjcVJ126hyj/ttr5EBpUi58jRRWbVYlnK40rCEPDg/b4QQj/l6";
  public static final String OAUTH_CLIENT_SECRET = "U2FsdGBqD4/M9Odljron8IJNj23IxGCeaVQkCudtnplk8ae4W1LE+q6bSs7KNCznniVvJsKxqFssSkLiNM1Z8r4KEUOB9K0fXMA4D3rIX5sl9d7GzWq0kxyg6XiawGHj";
  public static final String ANDROID_WEB_CLIENT_ID = "U2FsdGVkX19p8ROcm7tLHFdeeTONZi18k33Kt35SuUX/DfywMKmfZKhpm0UZ1RfeugPGhb/uRwkiUMBWEzFhfopxden8cBkWJKX1vN8WbVQG+8xxJKWHrQ9JClmEAEeG";
  public static final String IOS_WEB_CLIENT_ID = "U2FsdGVkX1+mUjckM1BmO6fZx3ZOgKfAdYohzHPBTB0tTbeejjeE/jR2h8E7rse5n0hNCZCw2WBCnBbZe/mPojCDqz9zF1u3KSjzFuoXJrkAoyLXz749xIpkaIlrH+WI";
}
