/*
 * Base activity for the app's screens, holding session state in static fields so every screen in
 * the process shares it: the user, user id, login cookie, registration stage, delivery mode,
 * security-question mask and chosen locale. Subclasses call addProperty to build web service
 * arguments and compare the integer results against the status constants declared here. The chosen
 * locale is reapplied to resources on each resume and configuration change. The options menu is
 * rebuilt every time it is shown, so its items follow the current login state. Menu selections
 * either open another screen through forwardActivity, log out, or switch language and restart the
 * current activity.
 */
package biz.dorvelor;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.widget.Toast;

import biz.dorvelor.dao.ChineseUtilities;
import biz.dorvelor.domain.User;
import biz.dorvelor.domain.ValidaLocation;

import java.util.Locale;

import org.ksoap2.HeaderProperty;
import org.ksoap2.serialization.PropertyInfo;

public abstract class AbstractActivity extends Activity {

    public enum ScanType {
        SERIAL, KEY, PRODUCT, COMPANY, CODE
    }

    protected enum UserType {
        VENDOR, DISTRIBUTOR, CONSUMER, ADMIN
    }

    /**
     * Status codes compared against the integer a web service call returns; for example
     * ChangePasswordActivity treats 0 as success and -2, -6 and -7 as input errors. Positive and
     * negative values share one space, so no two constants may reuse a number.
     */
    protected static final int DUPLICATE_TELEPHONE = -23;
    protected static final int DUPLICATE_EMAIL = -24;
    // Invalid Company Name
    protected static final int INVALID_COMPANY = 6;
    protected static final int INVALID_TELEPHONE = -6, INVALID_EMAIL = -7, INVALID_CORPPWD = -9;
    protected static final int INVALID_PASSWORD = -2;
    protected static final int INVALID_USERNAME = -3, INVALID_ID = -20;
    static final protected int INVALID_KEY = -21;
    protected static final int EXPIRED_PASSWORD = -4, EXPIRED_TEMP_PASSWORD = -8, TEMP_PASSWORD = -5;
    // Attempted to add duplicate user id
    protected static final int DUPLICATE_ID = 4;
    protected static final int NO_ERROR = 0, UNEXPLAINED_ERROR = -1, LOCATION_REQUIRED = 5;
    protected static final byte AUTHEN_TYPE_NONE = 0, AUTHEN_TYPE_LOGIN = 1, AUTHEN_TYPE_LOGOUT = 2, AUTHEN_TYPE_USERID = 3, AUTHEN_TYPE_PWD = 4;
    /**
     * Values for deliveryStatus; AnswerSecurityQuestionActivity sends a user name for
     * SEND_TEMP_PASSWORD, and an email and phone for SEND_USERNAME.
     */
    protected static final int SEND_NONE = 0, SEND_SECRET_KEY = 1, SEND_TEMP_PASSWORD = 2, SEND_USERNAME = 3;
    /**
     * AUTHEN_USING is matched against the authentication stage byte the security-question service
     * returns, and it routes the user to code entry.
     */
    protected static final byte AUTHEN_NOT_USING = 0, AUTHEN_USING = 2;
    /**
     * Values for registrationStatus; loggedIn() is true only at STAGE_COMPLETE, and
     * ChangePasswordActivity moves STAGE_DISCLAIMER on to STAGE_EMAIL.
     */
    protected static final int STAGE_REGISTER = -10, STAGE_DISCLAIMER = -11, STAGE_EMAIL = -12,
            STAGE_QUESTIONS = -13, STAGE_DELIVERY = -14, STAGE_ENTRY = -15, STAGE_COMPLETE = -16;
    /**
     * Static, so a language picked on one screen is reapplied by onResume on every other screen;
     * it lasts only as long as the process.
     */
    private static Locale myLocale = Locale.US;
    protected static int userId = -1;
    protected static UserType userType = UserType.CONSUMER;
    protected static User user;
    protected static ValidaLocation vLocation;
    protected static int registrationStatus = STAGE_COMPLETE;
    protected static int deliveryStatus = SEND_NONE;
    protected static ChineseUtilities chineseUtilities = new ChineseUtilities();
    private static HeaderProperty loginCookie;
    protected static String message;
    /**
     * Bit mask of the security questions the account may answer, stored from the GetRetrievalInfo
     * result and read by AnswerSecurityQuestionActivity.
     */
    protected static int allowableQuestions;
    /**
     * Lets anonymous listeners and inner AsyncTask classes pass the activity as a Context without
     * naming the outer class.
     */
    protected Activity thisActivity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every screen shows the same motto as its action bar title, with the up affordance
        // enabled.
        getActionBar().setTitle(getResources().getString(R.string.motto));
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Writes the stored locale into the given configuration and pushes it into the base context's
     * resources, so later getString calls return text in that language.
     */
    private void updateLocale(Configuration config) {
        if (myLocale != null) {
            Locale.setDefault(myLocale);
            config.locale = myLocale;
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());
        }
    }

    public static Locale getLocale() {
        return myLocale;
    }

    /**
     * All three checks must pass: a user object, a non-empty user name, and finished registration.
     * A user who is partway through registration counts as logged out.
     */
    protected boolean loggedIn() {

        return user != null && !user.getUserName().isEmpty() && registrationStatus == STAGE_COMPLETE;

    }

    /**
     * Menu title for the login item: the user name when logged in, otherwise the localized login
     * label.
     */
    protected String getLoginString() {
        if (loggedIn()) {
            return user.getUserName();
        } else {
            return getBaseContext().getResources().getString(R.string.login);
        }
    }

    // Add for Web Service interface
    protected PropertyInfo addProperty(String name, Object value, Class<?> clz) {
        // Wraps one named argument for a ksoap2 request; callers collect these in a Vector that
        // they pass to WebService.invokeWebService.
        PropertyInfo property = new PropertyInfo();
        property.setName(name);
        property.setValue(value);
        property.setType(clz);
        return property;
    }

    public void onResume() {
        super.onResume();
        // A blank Configuration is enough here because updateLocale fills in only the locale
        // before applying it.
        Configuration config = new Configuration();
        updateLocale(config);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLocale(newConfig);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.val, menu);
        MenuItem menuItem = menu.findItem(R.id.login);
        menuItem.setTitle(getLoginString());
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Clearing and reinflating on every show keeps item visibility in step with login state. An
     * ADMIN user type sees the account items and product entry even when loggedIn() is false.
     */
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        getMenuInflater().inflate(R.menu.val, menu);
        boolean loggedIn = (userType == UserType.ADMIN || loggedIn());
        MenuItem item = menu.findItem(R.id.productEntry);
        item.setVisible(loggedIn);
        item = menu.findItem(R.id.login);
        SubMenu subMenu = item.getSubMenu();
        subMenu.findItem(R.id.edit_account).setVisible(loggedIn);
        subMenu.findItem(R.id.change_password).setVisible(loggedIn);
        subMenu.findItem(R.id.view_loyalty_points).setVisible(loggedIn);
        subMenu.findItem(R.id.logout).setVisible(loggedIn);
        menu.findItem(R.id.login).setTitle(getLoginString());
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Nothing opens when the target is the current screen, or when the target is LoginActivity and
     * the user is already logged in. For example, tapping login on LoginActivity starts nothing.
     */
    private void forwardActivity(Class clazz) {
        if ((!clazz.equals(LoginActivity.class) || !loggedIn())
                && (!getClass().equals(clazz))) {
            Intent intent = new Intent(this, clazz);
            startActivity(intent);
        }
    }

    /**
     * Relaunches the same intent after finishing, so the screen is rebuilt with the resources of
     * the new locale.
     */
    private void restart() {
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    /**
     * Stores the locale for every screen, applies it now, shows a toast with the language name in
     * that locale, then restarts to redraw.
     */
    public void changeLang(Locale lang) {
        myLocale = lang;
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
        Toast.makeText(this, "Switch to " + myLocale.getDisplayLanguage(), Toast.LENGTH_LONG).show();
        restart();
    }

    public static HeaderProperty getLoginCookie() {
        return loginCookie;
    }

    public static void setLoginCookie(HeaderProperty cookie) {
        loginCookie = cookie;
    }

    public static String getMessage() {
        return message;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            //Menu button
            case R.id.verify:
                forwardActivity(VerifyActivity.class);
                break;
            //Menu button
            case R.id.login:
                forwardActivity(LoginActivity.class);
                break;
            //Option of Menu button
            case R.id.edit_account:
                forwardActivity(EditAccountActivity.class);
                break;
            //Option of Menu button
            case R.id.change_password:
                forwardActivity(ChangePasswordActivity.class);
                break;
            //Option of Menu button
            case R.id.view_loyalty_points:
                forwardActivity(ViewLoyaltyPointsActivity.class);
                break;
            //Option of Menu button
            case R.id.logout:
                // Logout clears the user, user id and cookie, but leaves registrationStatus and
                // userType as they were.
                user = null;
                userId = -1;
                loginCookie = null;
                setTitle(getLoginString());
                // forwardActivity starts no second copy, so the result screen restarts itself.
                if (getClass().equals(LoginResultActivity.class)) {
                    restart();
                } else {
                    forwardActivity(LoginResultActivity.class);
                }
                break;
            //Option of Menu button
            case R.id.english:
                changeLang(Locale.US);
                break;
            case R.id.mandarin:
                changeLang(Locale.CHINA);
                break;
            case R.id.german:
                changeLang(Locale.GERMAN);
                break;
            case R.id.spanish:
                changeLang(new Locale("es"));
                break;
            case R.id.french:
                changeLang(Locale.FRENCH);
                break;
            case R.id.portugeuse:
                changeLang(new Locale("pt"));
                break;
            case R.id.arabic:
                changeLang(new Locale("ar"));
                break;
            case R.id.russian:
                changeLang(new Locale("ru"));
                break;
            case R.id.japanese:
                changeLang(Locale.JAPANESE);
                break;
            //Option of Menu button
            case R.id.contact:
                forwardActivity(ContactActivity.class);
                break;
            //Option of Menu button
            case R.id.productEntry:
                forwardActivity(ProductEntryActivity.class);
                break;
            default:
                break;
        }

        // Each branch also falls through to the platform handler, and its return value is what
        // this method returns.
        return super.onOptionsItemSelected(item);
    }
}
