/*
 * Tests the SDK data layer against a local HTTP server that is started before each test and
 * stopped after it. The API calls covered fetch the company and every page of users, and the
 * helpers covered store, prune and delete rows behind the app's content provider. API callbacks
 * write into AtomicReferences, and TestSupport.await polls those until a callback has fired or
 * rows have landed. Tests that call authorised endpoints sign in first, while the refusal test
 * makes no sign-in, so its request carries no token.
 */
package com.beldara.sdk;

import static com.beldara.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.android.volley.VolleyError;
import com.beldara.BeldaraApplication;
import com.beldara.TestSupport;
import com.beldara.sdk.Utils.PrefsUtils;
import com.beldara.sdk.api.helpers.StatusTypeHelper;
import com.beldara.sdk.api.helpers.UserHelper;
import com.beldara.sdk.api.models.Company;
import com.beldara.sdk.api.models.StatusType;
import com.beldara.sdk.api.models.User;
import com.beldara.sdk.providers.BeldaraContentProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    /**
     * Set anew by startServer before each test and handed back to TestSupport by stopServer after
     * it.
     */
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void stopServer() {
        TestSupport.stopServer(server);
    }

    /**
     * Counts every row the content provider returns for the user URI, with no projection or
     * selection; await polls it repeatedly, and try-with-resources closes each cursor.
     */
    private static int userRows() {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(BeldaraContentProvider.User.CONTENT_URI, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void companyIsFetchedThroughTheServerSettingAndStored() {
        TestSupport.signIn("alice@acme.example", "alice123");
        AtomicReference<Company> company = new AtomicReference<>();
        // The error callback throws instead of setting the reference, so a failed request never
        // satisfies the await below.
        BeldaraApplication.get().getApi().getMyCompany(company::set, error -> { throw new AssertionError(error); });
        await(() -> company.get() != null);

        // Reading back through the company helper by the fetched id shows the response was written
        // to local storage, not only passed to the callback.
        Company stored = BeldaraApplication.get().getCompanyHelper().get(company.get().getId());
        assertEquals("Acme Robotics", stored.getName());
        // The org chart flag comes from the fetched company's settings and lands in preferences as
        // a side effect of the same call.
        assertTrue(PrefsUtils.getCompanyOrgChartEnabled());
    }

    @Test
    public void requestsWithoutTheTokenAreRefused() {
        AtomicReference<VolleyError> failure = new AtomicReference<>();
        // Nothing has signed in, so the request goes out without a token; the failure callback
        // receives a VolleyError whose network response carries the HTTP status.
        BeldaraApplication.get().getApi().getMyCompany(company -> { }, failure::set);
        await(() -> failure.get() != null);
        assertEquals(401, failure.get().networkResponse.statusCode);
    }

    @Test
    public void usersSyncFollowsEveryPageThenDropsDeletedOnes() {
        TestSupport.signIn("alice@acme.example", "alice123");
        BeldaraApplication.get().getApi().getUsers(users -> { }, error -> { throw new AssertionError(error); }, false);
        // The seeded users span more than one page, so the count reaches 12 only after every page
        // has been fetched and stored.
        await(() -> userRows() == 12);

        // Removing ids 11 and 12 leaves 12 - 2 = 10 rows, and id 10 is still present, so only the
        // listed ids are deleted.
        new UserHelper().removeUsersById(new ArrayList<>(Arrays.asList(11, 12)));
        assertEquals(10, userRows());
        assertNull(new UserHelper().get(11L));
        User kept = new UserHelper().get(10L);
        assertNotNull(kept);
    }

    @Test
    public void statusTypesNotInTheLatestListArePruned() {
        StatusTypeHelper helper = new StatusTypeHelper();
        // The second save lists only id 2, so id 1 is pruned and id 2 is overwritten with the new
        // name, leaving one row.
        helper.saveStatusesInLocalDb(new ArrayList<>(Arrays.asList(type(1, "Away"), type(2, "Sick"))));
        helper.saveStatusesInLocalDb(new ArrayList<>(Arrays.asList(type(2, "Ill"))));

        assertEquals(1, helper.getAll().size());
        assertEquals("Ill", helper.get(2).getName());
        assertNull(helper.get(1));
    }

    /**
     * Builds a StatusType with only its id and name set, which is all the prune check reads.
     */
    private static StatusType type(long id, String name) {
        StatusType type = new StatusType();
        type.setId(id);
        type.setName(name);
        return type;
    }
}
