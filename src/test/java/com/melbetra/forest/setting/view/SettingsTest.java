/*
 * Checks the settings tab of a logged-in admin and the user agreement page through Robolectric.
 * One test walks through the settings, reopens the main screen and logs out to the login screen.
 * The other reaches the agreement through the link in the login dialog. Both finish in
 * assertAgreementPage, which opens the activity the screen last started and checks the asset it
 * loads. AppRun is closed after each test, and the platform service is stopped once after the
 * class.
 */
package com.melbetra.forest.setting.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.melbetra.forest.activesafe.AppRun;
import com.melbetra.forest.login.view.LauncherActivity;
import com.melbetra.forest.login.view.LoginActivity;
import com.melbetra.forest.redforest.R;
import com.melbetra.forest.tab.view.MainTabActivity;
import com.melbetra.forest.user_argreement.UserAgreementDetail;

import java.io.IOException;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.webservice.PlatformWebService;

/** The settings tab (user, server, version, agreement, logout) and the agreement's detail page. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @After
    public void close() {
        AppRun.close();
    }

    @AfterClass
    public static void stopPlatform() {
        // Stopped once, after all the class's tests have used the service.
        PlatformWebService.stop();
    }

    @Test
    public void settingsShowTheSessionAndLogOutForGood() throws IOException {
        MainTabActivity main = (MainTabActivity) AppRun.login("admin", "admin123");
        AppRun.tap(main.findViewById(R.id.rb_setting));
        View settings = main.getSupportFragmentManager().findFragmentByTag("setting").getView();
        assertEquals("admin", text(settings, R.id.tv_setting_user));
        // The server line must show the loopback address with the port that
        // PlatformWebService.start(0) returns.
        assertEquals("127.0.0.1:" + PlatformWebService.start(0), text(settings, R.id.tv_setting_server));
        // The dashes in the date are en dashes (U+2013), not hyphens, so the literal has to keep
        // the escapes.
        assertEquals("MVSP 3.0.1 (2020\u201303\u201318)", text(settings, R.id.tv_setting_version));

        settings.findViewById(R.id.tv_setting_user_agreement).performClick();
        // The agreement link starts the detail page; assertAgreementPage opens it and closes it
        // again.
        assertAgreementPage(main);

        // The main screen opened again without a car goes back to the real-time tab and its car list.
        assertTrue(main == AppRun.open(new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class)));
        assertTrue(((CompoundButton) main.findViewById(R.id.rb_realtime)).isChecked());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, main.mDrawerLayout.getDrawerLockMode(GravityCompat.START));
        // Returns to the settings tab, whose logout button is used next.
        AppRun.tap(main.findViewById(R.id.rb_setting));

        // Logging out asks first (No stays), then goes back to the login screen; the next start stays there.
        settings.findViewById(R.id.btn_setting_logout).performClick();
        AppRun.run(100);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.setting_signout_suresignout), text(confirm.getWindow().getDecorView(), R.id.dialog_textView));
        // No must close the dialog and leave the main screen running.
        confirm.findViewById(R.id.logout_dialog_no).performClick();
        AppRun.run(100);
        assertFalse(confirm.isShowing() || main.isFinishing());
        settings.findViewById(R.id.btn_setting_logout).performClick();
        AppRun.run(100);
        ShadowDialog.getLatestDialog().findViewById(R.id.logout_dialog_yes).performClick();
        // Yes starts the login screen.
        assertEquals(LoginActivity.class.getName(), AppRun.nextIntent(main).getComponent().getClassName());
        // A fresh launcher start also goes to login, which shows that the session is not resumed
        // after logout.
        Activity launcher = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), LauncherActivity.class));
        assertEquals(LoginActivity.class.getName(), AppRun.nextIntent(launcher).getComponent().getClassName());
    }

    @Test
    public void agreementDialogLinksItsDetailPage() {
        Activity login = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        TextView terms = ShadowDialog.getLatestDialog().findViewById(R.id.tv_user_agreement_bottom);
        Spanned text = (Spanned) terms.getText();
        // Clicks the first clickable span in the agreement dialog's text, which is the link to the
        // detail page.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(terms);
        assertAgreementPage(login);
    }

    /** The activity opened the agreement's page, which shows the app's agreement text and closes with its back button. */
    private static void assertAgreementPage(Activity from) {
        // Reads the intent the activity last started; it must target UserAgreementDetail.
        Intent intent = AppRun.nextIntent(from);
        assertEquals(UserAgreementDetail.class.getName(), intent.getComponent().getClassName());
        Activity page = AppRun.open(intent);
        WebView web = page.findViewById(R.id.user_agreement_webview);
        // The page loads the English agreement from the app's assets.
        assertEquals("file:///android_asset/en/user_agreement.html", shadowOf(web).getLastLoadedUrl());
        page.findViewById(R.id.bt_user_agreement_detail_back).performClick();
        // The back button must finish the page; the short run then lets the finish go through
        // before the caller continues.
        assertTrue(page.isFinishing());
        AppRun.run(100);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
