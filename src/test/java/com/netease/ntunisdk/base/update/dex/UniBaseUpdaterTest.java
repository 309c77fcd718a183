/*
 * Robolectric tests for the dex patch updater, run against an in-process HTTP server on which
 * UpdateServer publishes patches per channel. setUp builds the plugin activity, creates its
 * files/dex directory, starts the server and empties LogReq.events, so each test starts with no
 * logged events. checkAndDownload is checked for the version and patch requests it sends, and for
 * leaving no file when a downloaded patch fails verification. CommonUpdater.download is checked
 * for resuming from a stored offset, and validateDex for its return code with and without a
 * recorded patch.
 */
package com.netease.ntunisdk.base.update.dex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.ntunisdk.base.update.common.CommonUpdater;
import com.netease.ntunisdk.base.update.common.LogReq;
import com.netease.ntunisdk.unisdk4UnityPlugin.AndroidPlugin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import standin.StandInServer;
import standin.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class UniBaseUpdaterTest {
    private AndroidPlugin plugin;
    private File dir;

    @Before
    public void setUp() throws Exception {
        plugin = Robolectric.buildActivity(AndroidPlugin.class).setup().get();
        dir = new File(plugin.getFilesDir(), "dex");
        dir.mkdirs();
        UpdateServer.register();
        StandInServer.start();
        LogReq.events.clear();
    }

    private SharedPreferences sp(String name) {
        return plugin.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static byte[] bytes(int size) {
        byte[] content = new byte[size];
        // Seeding with the size makes the content repeatable, so two calls with the same size give
        // the same bytes.
        new Random(size).nextBytes(content);
        return content;
    }

    @Test
    public void checkAndDownloadAsksEveryChannelAndRejectsAPatchNotSignedByTheAppsKey() throws Exception {
        // The channel value lists two channels split by a semicolon. The expected requests below
        // show base asked with ver 1.0 from unibase_ver, the first channel with 2.0 (the "(1)" of
        // its stored version dropped) and the second with an empty ver, since no version is stored
        // for it.
        sp("unisdk_dynamic_info").edit().putString("game_id", "l10").putString("channel", "netease;google")
                .putString("unibase_ver", "1.0").putString("unibase_sub_ver", "3").putString("netease.unisdk_ver", "2.0(1)").commit();
        // Only netease_2_1.dex is expected to be fetched: this base patch matches the installed
        // 1.0 with sub-version 3, the next patch lists only game g99, and the last one carries a
        // probability of 30.
        UpdateServer.publish("base", "base_same.dex", bytes(64), "\"unisdk_ver\":\"1.0(3)\"");
        UpdateServer.publish("netease", "netease_other_game.dex", bytes(64), "\"unisdk_ver\":\"2.1\",\"game_id\":\"g99\"");
        UpdateServer.publish("netease", "netease_2_1.dex", bytes(5000), "\"unisdk_ver\":\"2.1\",\"game_id\":\"g99,l10\"");
        UpdateServer.publish("google", "google_few.dex", bytes(64), "\"unisdk_ver\":\"3.0\",\"probability\":\"30\"");
        // Publishing also goes through the server, so the log is cleared to keep only what
        // checkAndDownload asks for.
        StandInServer.requests.clear();

        assertEquals(0, UniBaseUpdater.checkAndDownload(dir));

        List<String> asked = new ArrayList<String>();
        for (String request : StandInServer.requests) {
            // Each logged request is the host, a space, then the path with its parameters, and
            // only requests to the patch portal are kept.
            if (request.startsWith("patch.portal.example ")) {
                asked.add(request.substring(request.indexOf(' ') + 1));
            }
        }
        // After the three channels an extras channel is asked with the base version, and the one
        // download comes right after the version reply that offered it.
        assertEquals(Arrays.asList("/version {game_id=l10, channel=base, ver=1.0}", "/version {game_id=l10, channel=netease, ver=2.0}",
                "/patch/netease_2_1.dex {}", "/version {game_id=l10, channel=google, ver=}",
                "/version {game_id=l10, channel=extras, ver=1.0}"), asked);
        assertTrue(LogReq.events.contains("download_patch_success netease_2_1.dex https://patch.portal.example/patch/netease_2_1.dex"));
        // No verify event and an empty directory show that the downloaded patch was removed once
        // verification failed, and no patch count was stored.
        assertFalse(LogReq.events.toString().contains("verify_patch_success"));
        assertEquals(0, dir.list().length);
        assertEquals(0, sp("unisdk_dynamic_info").getInt("KEY_PATCH_DEX_CNT", 0));
    }

    @Test
    public void resumedDownloadContinuesFromTheStoredOffsetUnlessADayOld() throws Exception {
        byte[] content = bytes(10000);
        UpdateServer.publish("resume", "resume.dex", content, "\"unisdk_ver\":\"1\"");
        String url = DexUpdater.getUrl() + "patch/resume.dex";
        File file = new File(dir, "resume.dex");
        // Two rounds run: one with a resume record made now, and one with a record two days old.
        long[] stamps = {System.currentTimeMillis(), System.currentTimeMillis() - 2 * 86400000L};
        for (long stamp : stamps) {
            FileOutputStream out = new FileOutputStream(file);
            // The fresh round leaves the first 4096 bytes of the real content. The old round
            // leaves 12000 zero bytes, so only a download from the start can end with the right
            // file.
            out.write(stamp == stamps[0] ? Arrays.copyOf(content, 4096) : new byte[12000]);
            out.close();
            // The resume record is keyed by the file path plus "time" and plus "size".
            sp("download_cont_info").edit().putLong(file.getPath() + "time", stamp).putLong(file.getPath() + "size", 4096).commit();

            assertTrue(CommonUpdater.download(url, file.getPath(), true));
            assertArrayEquals(content, Files.readAllBytes(file.toPath()));
            // A finished download resets the stored size to 0.
            assertEquals(0, sp("download_cont_info").getLong(file.getPath() + "size", -1));
        }
    }

    @Test
    public void validateDexFailsForARecordedPatchThatNoLongerVerifies() throws Exception {
        // With no patch recorded the result is 10.
        assertEquals(10, UniBaseUpdater.validateDex(dir));
        File patch = new File(dir, "old.dex");
        Files.write(patch.toPath(), bytes(100));
        // This records one patch whose hash value is written by hand rather than taken from the
        // file, with its notify flag set.
        sp("unisdk_dynamic_info").edit().putInt("KEY_PATCH_DEX_CNT", 1).putString("KEY_PATCH_DEX_0", patch.getPath())
                .putString("KEY_PATCH_DEX_0_hash_value", "c2lnbmF0dXJl").putInt("KEY_PATCH_DEX_0_notify", 1).commit();

        // The result holds on a repeat call, which returns 11 again, and across both calls the
        // apply event is logged only once.
        assertEquals(11, UniBaseUpdater.validateDex(dir));
        assertEquals(11, UniBaseUpdater.validateDex(dir));
        assertEquals(Arrays.asList("apply_patch_success old.dex "), LogReq.events);
    }
}
