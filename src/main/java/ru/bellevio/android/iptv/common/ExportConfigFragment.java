/*
 * Exports the same configuration data as the compat screen, but the user picks the target file
 * with the system create-document picker. The button opens the picker with a suggested
 * time-stamped name and the text/xml type. A successful pick starts ExportTask on the thread pool
 * with the returned document Uri. The task writes the playlists, favorites, channel options and
 * TV-guide sources through ConfigExporter and reports the result in a Snackbar. No export folder
 * setting or storage permission is handled here.
 */
package ru.bellevio.android.iptv.common;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.parsers.ParserConfigurationException;

import ru.bellevio.android.iptv.common.config.ConfigExporter;
import ru.bellevio.android.iptv.common.provider.IptvUris;
import ru.bellevio.android.iptv.common.util.AppSettings;
import ru.net.tritel.tv.R;

public class ExportConfigFragment extends Fragment {

    private View rootView;
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");

    /**
     * Input is the document Uri chosen in the picker, output is whether ConfigExporter saved to
     * it.
     */
    public class ExportTask extends AsyncTask<Uri, Object, Boolean> {
        private final long playlistId;
        private final ContentResolver resolver;
        private final boolean currentPlaylistOnly;

        /**
         * The playlist id, resolver and current-playlist-only setting are captured here, on the
         * creating thread, so the background step depends only on these fields.
         */
        public ExportTask() {
            Context applicationContext = getContext().getApplicationContext();
            playlistId = FragmentUtils.getCurrentPlaylistId(applicationContext);
            resolver = applicationContext.getContentResolver();
            currentPlaylistOnly = AppSettings.getInstance(applicationContext).isCurrentPlaylistOnly();
        }

        @Override
        protected Boolean doInBackground(Uri... params) {
            // Uses the document Uri as returned by the picker.
            Uri out = params[0];

            final ConfigExporter config;
            try {
                config = new ConfigExporter();
            } catch (ParserConfigurationException e) {
                // If the XML exporter cannot be created, the task returns false and the error
                // message is shown.
                return Boolean.FALSE;
            }

            Cursor cur;
            // A null cursor for a table leaves that section out of the file but does not stop the
            // export.
            if ((cur = resolver.query(IptvUris.get().playlistsUri(), null, null, null, null)) != null) {
                config.writePlaylists(cur);
                cur.close();
            }

            if ((cur = resolver.query(IptvUris.get().favoritesUri(), null, null, null, null)) != null) {
                config.writeFavorites(cur);
                cur.close();
            }

            if ((cur = resolver.query(IptvUris.get().channelOptionsUri(), null, null, null, null)) != null) {
                // The flag is true only when playlistId is nonzero and the current-playlist-only
                // setting is on.
                config.writeChannelOptions(cur, playlistId, playlistId != 0 && currentPlaylistOnly);
                cur.close();
            }

            if ((cur = resolver.query(IptvUris.get().tvgSourcesUri(), null, null, null, null)) != null) {
                config.writeTvgSources(cur);
                cur.close();
            }

            // The save result is passed to onPostExecute and decides which message is shown.
            return config.save(resolver, out);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            showExportResult(ExportConfigFragment.this, result);
        }
    }

    static void showExportResult(ExportConfigFragment fragment, boolean success) {
        // A fragment that left the screen before the export finished shows nothing.
        if (fragment.getView() == null)
            return;
        Resources resources = fragment.getContext().getResources();
        String message = resources.getString(
                success ? R.string.export_success_message : R.string.export_error_message);
        Snackbar.make(fragment.rootView, message, Snackbar.LENGTH_LONG).show();
    }

    public void openExportDocument(View view) {
        // CATEGORY_OPENABLE limits the picker to documents that can be opened as streams, which
        // the resolver later writes to.
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("text/xml");

        // The suggested name is built at click time, so each pick gets a fresh time stamp.
        intent.putExtra(Intent.EXTRA_TITLE, String.format("iptv_config_%s.xml", dateFormat.format(new Date())));

        // Asks the picker to start at the external storage directory.
        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI,
                Uri.fromFile(Environment.getExternalStorageDirectory()));

        startActivityForResult(intent, 3);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick, another request code or missing result data starts nothing.
        if (requestCode == 3 && resultCode == Activity.RESULT_OK && data != null) {
            new ExportTask().executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, data.getData());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_export_config, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rootView = view;

        Button exportButton = view.findViewById(R.id.export_button);
        // Each click opens a new picker; the export itself starts only from onActivityResult.
        exportButton.setOnClickListener(this::openExportDocument);
    }
}
