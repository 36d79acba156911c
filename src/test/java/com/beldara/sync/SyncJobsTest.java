package com.beldara.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.beldara.TestSupport;
import com.beldara.sdk.api.helpers.GroupHelper;
import com.beldara.sdk.api.helpers.UserHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SyncJobsTest {
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void stopServer() {
        TestSupport.stopServer(server);
    }

    @Test
    public void backgroundSyncStoresEveryUserTheChangesAndRemovesADeletedGroup() throws Exception {
        TestSupport.signInToMain("alice@acme.example", "alice123");
        assertEquals(12, new UserHelper().countOfEntities(null, null));

        // the server changes: a new user, an edited user, a deleted group
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/standin/server/seed.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        String now = Instant.now().toString();
        JsonObject added = seed.getAsJsonArray("users").get(4).getAsJsonObject().deepCopy();
        added.addProperty("id", 14);
        added.addProperty("email", "nora@acme.example");
        added.addProperty("first_name", "Nora");
        added.addProperty("updated_at", now);
        seed.getAsJsonArray("users").add(added);
        JsonObject emma = seed.getAsJsonArray("users").get(4).getAsJsonObject();
        emma.addProperty("job_title", "Staff Engineer");
        emma.addProperty("updated_at", now);
        seed.getAsJsonArray("groups").remove(7);
        JsonArray deleted = new JsonArray();
        deleted.add(32);
        deleted.add(now);
        seed.getAsJsonObject("deleted").getAsJsonArray("groups").add(deleted);
        Path changed = Files.createTempFile("seed", ".json");
        Files.write(changed, seed.toString().getBytes(StandardCharsets.UTF_8));
        int port = server.port();
        server.stop();
        server = StandInServer.start(port, changed);
        TestSupport.signIn("alice@acme.example", "alice123");

        TestSupport.runSync(BeldaraSyncService.class, TestSupport.PROVIDER_AUTHORITY);
        assertEquals(13, new UserHelper().countOfEntities(null, null));
        assertEquals("Nora", new UserHelper().get(14L).getFirst_name());
        assertEquals("Staff Engineer", new UserHelper().get(5L).getJob_title());
        assertNull(new GroupHelper().get(32L));
        assertEquals("Design Guild", new GroupHelper().get(31L).getName());
    }
}
