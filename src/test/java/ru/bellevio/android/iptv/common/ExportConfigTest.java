/*
 * Tests the settings export screens under Robolectric against a provider seeded with one playlist,
 * favourite and guide source. Each test drives ExportConfigActivity or SelectDirectoryActivity
 * through clicks and faked activity results, then checks the written XML or the chooser's result.
 * Exports finish asynchronously, so awaitSnackbar and closeDuringExport idle the main looper until
 * they end. Whether a document picker is registered decides the export's path: with one, the
 * button requests ACTION_CREATE_DOCUMENT; without, a file goes to the export folder.
 */
package ru.bellevio.android.iptv.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.bellevio.android.iptv.common.provider.IptvProviderTest.insert;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import ru.bellevio.android.iptv.common.loader.DataTestSupport;
import ru.bellevio.android.iptv.common.provider.IptvUris;
import ru.net.tritel.tv.R;

@RunWith(RobolectricTestRunner.class)
public class ExportConfigTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private long playlistId;

    /** The app's provider holds a playlist with a favourite and a guide source. */
    @Before
    public void setUp() throws Exception {
        IptvUris uris = IptvUris.get();
        // The playlist's row id is kept because the exported favourite and guide source must carry
        // it as playlist_id.
        playlistId = ContentUris.parseId(insert(uris.playlistsUri(), "name", "Home", "playlist_url", "http://127.0.0.1/list.m3u"));
        insert(uris.favoritesUri(), "playlist_id", playlistId, "name", "News", "url", "http://127.0.0.1/news");
        insert(uris.tvgSourcesUri(), "url", "http://127.0.0.1/guide.xml", "source", "playlist", "playlist_id", playlistId);
        // Granted for every test, so no export here runs without storage write permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void assertExported(String xml) {
        // Each check passes the whole XML as the failure message, so a mismatch prints what was
        // written.
        assertTrue(xml, xml.contains("playlist_url=\"http://127.0.0.1/list.m3u\""));
        assertTrue(xml, xml.contains("<favorite name=\"News\" playlist_id=\"" + playlistId + "\" url=\"http://127.0.0.1/news\"/>"));
        assertTrue(xml, xml.contains("<tvg_source playlist_id=\"" + playlistId + "\" source=\"playlist\" url=\"http://127.0.0.1/guide.xml\"/>"));
    }

    /** Idles the main looper until the export's Snackbar appears; gives its text. */
    private static String awaitSnackbar(Activity activity) {
        // The Snackbar's text view is absent until shown, so its presence marks the end of the
        // export.
        DataTestSupport.await(() -> snackbar(activity) != null);
        return snackbar(activity).getText().toString();
    }

    private static TextView snackbar(Activity activity) {
        return activity.findViewById(com.google.android.material.R.id.snackbar_text);
    }

    private static Activity startExport() {
        // setup runs create through resume, and idling then runs what those steps posted.
        Activity activity = Robolectric.buildActivity(ExportConfigActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void registerDocumentPicker() {
        // Robolectric's package manager then answers queries for this intent with one handler, so
        // the screen sees a picker that can create a text/xml document.
        Intent picker = new Intent(Intent.ACTION_CREATE_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("text/xml");
        ResolveInfo documents = new ResolveInfo();
        documents.activityInfo = new ActivityInfo();
        documents.activityInfo.packageName = "com.android.documentsui";
        documents.activityInfo.name = "Picker";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(picker, documents);
    }

    @Test
    public void documentPickerWritesToReturnedUri() throws Exception {
        registerDocumentPicker();
        Activity activity = startExport();

        activity.findViewById(R.id.export_button).performClick();
        // The started request is captured rather than run; the test answers it below with
        // receiveResult.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.getAction());
        Uri document = Uri.parse("content://com.android.documents/document/1");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Registered before the result arrives, so what the export writes to the document URI
        // lands in out.
        shadowOf(activity.getContentResolver()).registerOutputStream(document, out);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(document));

        assertEquals("Settings exported", awaitSnackbar(activity));
        assertExported(out.toString("UTF-8"));
    }

    @Test
    public void folderPathWritesFileInChosenFolder() throws Exception {
        // No picker is registered here, so the export writes a file into the folder the chooser
        // returns.
        File chosen = folder.newFolder("exports");
        Activity activity = startExport();

        // The folder icon opens the chooser at the saved folder; its pick comes back.
        activity.findViewById(R.id.context_bar_image).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // PATH_CHANGE opens the chooser at the chosen folder. Its select button sets the result
        // that is handed back to the export screen.
        Activity chooser = Robolectric.buildActivity(SelectDirectoryActivity.class,
                request.intent.putExtra("PATH_CHANGE", chosen.getPath())).setup().get();
        chooser.findViewById(R.id.select_button).performClick();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        // The export screen shows the picked folder before exporting.
        assertEquals(chosen.getPath(), ((TextView) activity.findViewById(R.id.export_folder_text)).getText().toString());

        activity.findViewById(R.id.export_button).performClick();

        assertEquals("Settings exported", awaitSnackbar(activity));
        File[] files = chosen.listFiles();
        assertEquals(1, files.length);
        // Exactly one file is written, named iptv_config_ followed by 8 digits, an underscore, 6
        // digits and .xml.
        assertTrue(files[0].getName().matches("iptv_config_\\d{8}_\\d{6}\\.xml"));
        assertExported(new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8));
    }

    /** Closes the screen while its export runs; the export still ends once written. */
    private static void closeDuringExport(ActivityController<ExportConfigActivity> screen, BooleanSupplier written) {
        // Destroys the screen while the export may still run, then waits for the write and for
        // AsyncTask's pool to go idle, so the background work has ended.
        screen.pause().stop().destroy();
        DataTestSupport.await(() -> written.getAsBoolean()
                && ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        // Runs whatever the finished export posted to the destroyed screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Both export screens, closed while their export runs, write the file and show nothing. */
    @Test
    public void closingTheScreenDuringExportStillWritesTheFile() throws Exception {
        // The folder case runs first, because once registerDocumentPicker is called, later exports
        // take the picker path.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("export_folder", folder.getRoot().getPath()).commit();
        ActivityController<ExportConfigActivity> screen = Robolectric.buildActivity(ExportConfigActivity.class).setup();
        screen.get().findViewById(R.id.export_button).performClick();
        // The folder export is done once the folder holds one file.
        closeDuringExport(screen, () -> folder.getRoot().listFiles().length == 1);
        assertExported(new String(Files.readAllBytes(folder.getRoot().listFiles()[0].toPath()), StandardCharsets.UTF_8));

        registerDocumentPicker();
        screen = Robolectric.buildActivity(ExportConfigActivity.class).setup();
        screen.get().findViewById(R.id.export_button).performClick();
        Uri document = Uri.parse("content://com.android.documents/document/2");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        shadowOf(screen.get().getContentResolver()).registerOutputStream(document, out);
        // The picker request is answered with the document URI before closing, so the write goes
        // to out.
        shadowOf(screen.get()).receiveResult(shadowOf(screen.get()).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(document));
        // Here completion is the first bytes reaching out.
        closeDuringExport(screen, () -> out.size() > 0);
        assertExported(out.toString("UTF-8"));
    }

    @Test
    public void failedSaveShowsErrorSnackbar() {
        // A folder that does not exist makes the save fail.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("export_folder", new File(folder.getRoot(), "missing").getPath()).commit();
        Activity activity = startExport();

        activity.findViewById(R.id.export_button).performClick();

        assertEquals("Export failed", awaitSnackbar(activity));
    }

    @Test
    public void folderMadeInChooserExistsAndIsChosen() throws Exception {
        SelectDirectoryActivity chooser = Robolectric.buildActivity(SelectDirectoryActivity.class,
                new Intent().putExtra("PATH_CHANGE", folder.getRoot().getPath())).setup().get();

        chooser.findViewById(R.id.new_folder_button).performClick();
        // Idling lets the dialog fragment be added, so it is the chooser's first fragment.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) chooser.getSupportFragmentManager().getFragments().get(0);
        ((EditText) dialog.getDialog().findViewById(R.id.new_folder)).setText("Backups");
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the positive button's work finish before select is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        chooser.findViewById(R.id.select_button).performClick();

        File made = new File(folder.getRoot(), "Backups");
        assertTrue(made.isDirectory());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        // The result intent's data path is the new folder, so the chooser selected the folder it
        // made.
        assertEquals(made.getPath(), shadowOf(chooser).getResultIntent().getData().getPath());
    }
}
