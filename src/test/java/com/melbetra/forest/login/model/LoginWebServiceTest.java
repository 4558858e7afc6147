/*
 * Runs real logins through LoginViewModel against the local PlatformWebService and checks the
 * result code and the global flags each login sets. It also checks how typed addresses are turned
 * into login addresses, and the saved server and user history. The singletons GlobalDataUtils,
 * ServerUtils and LoginUtils carry their state from one call to the next.
 */
package com.melbetra.forest.login.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.arch.lifecycle.LiveData;
import android.os.Looper;

import com.melbetra.forest.base.entity.HttpMsg;
import com.melbetra.forest.base.service.ServerUtils;
import com.melbetra.forest.login.viewmodel.LoginViewModel;
import com.melbetra.forest.utils.GlobalDataUtils;
import com.melbetra.forest.utils.SharedPreferencesUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.webservice.PlatformWebService;

/** The login chain (LoginViewModel → LoginUtils → ServerUtils → UAP login) against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class LoginWebServiceTest {
    /**
     * host:port of the local service, set once before the tests.
     */
    private static String server;

    @BeforeClass
    public static void startPlatform() throws IOException {
        // start(0) returns the port it took, which makes up the address the logins use.
        server = "127.0.0.1:" + PlatformWebService.start(0);
    }

    @AfterClass
    public static void stopPlatform() {
        PlatformWebService.stop();
    }

    /** The code that the login screens act on, as the LiveData delivers it. */
    private static int login(String userName, String passWord, String address) throws InterruptedException {
        // A new view model per call, so its LiveData starts empty and the loop below waits for
        // this login's result only.
        LoginViewModel viewModel = new LoginViewModel();
        viewModel.loginWebServer(LoginUtils.getInstance().getUserEntity(userName, passWord, address));
        LiveData<HttpMsg> result = viewModel.getLoginResultLiveData();
        // Polls at most 500 times 20 ms, about 10 s, and idles the main looper each round so a
        // result posted from a worker thread reaches the LiveData.
        for (int i = 0; i < 500 && result.getValue() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no login result from " + address, result.getValue());
        // The message of a login result is a LoginResult, and its error code is what is compared.
        return ((LoginResult) result.getValue().getMsg()).getErrorCode();
    }

    @Test
    public void loginCodes() throws InterruptedException {
        assertEquals(0, login("admin", "admin123", server));
        // The admin login clears the driver flag and the driver login sets it, so each assertion
        // checks the latest login.
        assertFalse(ServerUtils.getInstance().isDriverLogin);
        assertEquals(1, GlobalDataUtils.getInstance().getUserId());
        assertTrue(GlobalDataUtils.getInstance().isHasOpenVideoPermission);
        assertEquals(0, login("driver", "driver123", server));
        assertTrue(ServerUtils.getInstance().isDriverLogin);

        assertEquals(LoginResult.USERPWD_ERROR, login("admin", "wrong", server));
        assertEquals(LoginResult.USER_DISUSER, login("disabled", "disabled123", server));
        assertEquals(LoginResult.USER_EXPIRE, login("expired", "expired123", server));
        // the push platform refuses the UAP login, or the web service doesn't answer
        assertEquals(LoginResult.SERVER_FAILED, login("nouap", "nouap123", server));
        // Nothing answers on port 1, so the failure to connect shows up as SERVER_FAILED.
        assertEquals(LoginResult.SERVER_FAILED, login("admin", "admin123", "127.0.0.1:1"));
    }

    @Test
    public void userEntityAddressForms() {
        LoginUtils loginUtils = LoginUtils.getInstance();
        // A bare host gets port 6006 added and does not count as a single-center server.
        assertEquals("192.0.2.5:6006", loginUtils.getUserEntity("u", "p", "192.0.2.5").getLoginIp());
        assertFalse(GlobalDataUtils.getInstance().isSingleCenterServer());
        // A given port, even after a full-width colon, is kept with an ASCII colon and marks the
        // server as single-center.
        assertEquals("192.0.2.5:8001", loginUtils.getUserEntity("u", "p", "192.0.2.5：8001").getLoginIp());
        assertTrue(GlobalDataUtils.getInstance().isSingleCenterServer());
    }

    @Test
    public void loginHistoryKeepsFiveServersMostRecentFirst() {
        // Clears the in-memory history so logins from other tests are not counted.
        GlobalDataUtils.getInstance().setLoginList(new ArrayList<>());
        LoginUtils loginUtils = LoginUtils.getInstance();
        for (int i = 1; i <= 6; i++) {
            // Six distinct servers against a history of five: s1, the oldest, is dropped.
            loginUtils.writeLoginList("s" + i, "u", "p");
        }
        // Writing s4 again moves it to the front. The same user only has its password updated, and
        // a new user goes first in that server's list.
        loginUtils.writeLoginList("s4", "u", "new");
        loginUtils.writeLoginList("s4", "v", "q");

        List<String> servers = new ArrayList<>();
        List<ServerEntity> saved = SharedPreferencesUtil.getInstance().getServerList();
        for (ServerEntity entity : saved) {
            servers.add(entity.getServerName());
        }
        // s4 comes first as the latest one written, then the rest from newest to oldest.
        assertEquals(List.of("s4", "s6", "s5", "s3", "s2"), servers);
        List<UserEntity> users = saved.get(0).getUserList();
        assertEquals("v", users.get(0).getUserName());
        assertEquals("u", users.get(1).getUserName());
        assertEquals("new", users.get(1).getPassWord());
        assertEquals(2, users.size());
    }
}
