/*
 * Exports the app's playlists, favorites, channel options and TV-guide sources to an XML file in a
 * folder on the device. When the view is created, it builds a time-stamped file name, shows it in
 * bold in the description, and shows the export folder stored in settings. The folder icon opens
 * SelectDirectoryActivity, and a new folder chosen there is shown and saved back to settings. The
 * export button runs CompatExportTask on the thread pool with the folder and file name joined into
 * one path. The task writes each provider table through ConfigExporter and reports success or
 * failure in a Snackbar. Storage permission is handled by a helper created in onCreate, checked at
 * the end of onViewCreated, and fed the activity and permission results.
 */
package ru.bellevio.android.iptv.common;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.parsers.ParserConfigurationException;

import ru.bellevio.android.iptv.common.config.ConfigExporter;
import ru.bellevio.android.iptv.common.provider.IptvUris;
import ru.bellevio.android.iptv.common.util.AppSettings;
import ru.bellevio.android.iptv.common.util.StoragePermissionRequest;
import ru.bellevio.android.iptv.common.util.TintUtils;
import ru.net.tritel.tv.R;

@SuppressWarnings("deprecation")
public class ExportConfigCompatFragment extends Fragment {

    private View rootView;
    private TextView folderText;
    private String folderPath;
    private String fileName;
    private StoragePermissionHelper permissionHelper;
    /**
     * Pattern "yyyyMMdd_HHmmss" gives an eight-digit date, an underscore and a six-digit time,
     * which form the middle part of the file name.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");

    /**
     * Input is the output path string, output is whether ConfigExporter saved the file.
     */
    public class CompatExportTask extends AsyncTask<String, Object, Boolean> {
        private final long playlistId;
        private final ContentResolver resolver;
        private final boolean currentPlaylistOnly;

        /**
         * The playlist id, resolver and current-playlist-only setting are read when the task is
         * built, on the thread that creates it, so doInBackground uses only these fields and needs
         * no fragment context.
         */
        public CompatExportTask() {
            Context applicationContext = getContext().getApplicationContext();
            playlistId = FragmentUtils.getCurrentPlaylistId(applicationContext);
            resolver = applicationContext.getContentResolver();
            currentPlaylistOnly = AppSettings.getInstance(applicationContext).isCurrentPlaylistOnly();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // The path string is turned into a Uri, which ConfigExporter.save then writes through
            // the resolver.
            Uri out = Uri.parse(params[0]);

            final ConfigExporter config;
            try {
                config = new ConfigExporter();
            } catch (ParserConfigurationException e) {
                // A failed XML setup ends the task with false, which shows the error message.
                return Boolean.FALSE;
            }

            Cursor cur;
            // Each table is queried in full; a null cursor leaves that section out and the export
            // continues with the next one.
            if ((cur = resolver.query(IptvUris.get().playlistsUri(), null, null, null, null)) != null) {
                config.writePlaylists(cur);
                cur.close();
            }

            if ((cur = resolver.query(IptvUris.get().favoritesUri(), null, null, null, null)) != null) {
                config.writeFavorites(cur);
                cur.close();
            }

            if ((cur = resolver.query(IptvUris.get().channelOptionsUri(), null, null, null, null)) != null) {
                // Channel options are limited to the current playlist only when its id is nonzero
                // and the setting is on; otherwise that flag is false.
                config.writeChannelOptions(cur, playlistId, playlistId != 0 && currentPlaylistOnly);
                cur.close();
            }

            if ((cur = resolver.query(IptvUris.get().tvgSourcesUri(), null, null, null, null)) != null) {
                config.writeTvgSources(cur);
                cur.close();
            }

            // Whatever save reports becomes the task result shown by showExportResult.
            return config.save(resolver, out);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            showExportResult(ExportConfigCompatFragment.this, result);
        }
    }

    static void showExportResult(ExportConfigCompatFragment fragment, boolean success) {
        // A fragment that left the screen before the export finished shows nothing.
        if (fragment.getView() == null)
            return;
        Resources resources = fragment.getContext().getResources();
        String message = resources.getString(
                success ? R.string.export_success_message : R.string.export_error_message);
        Snackbar.make(fragment.rootView, message, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Context context = getContext();
        rootView = view;

        TextView description = view.findViewById(R.id.export_description);
        // The name is fixed once per view creation, so repeated exports from the same screen reuse
        // it.
        fileName = String.format("iptv_config_%s.xml", dateFormat.format(new Date()));
        String template = context.getString(R.string.export_fragment_description);
        String content = String.format(template, fileName);
        SpannableStringBuilder builder = new SpannableStringBuilder(content);
        StyleSpan style = new StyleSpan(Typeface.BOLD);
        int start = content.indexOf(fileName);
        // Bolds only the file name inside the formatted description, found by its first occurrence
        // in the text.
        builder.setSpan(style, start, start + fileName.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        description.setText(builder);

        folderPath = AppSettings.getInstance(context).getExportFolder();
        folderText = view.findViewById(R.id.export_folder_text);
        folderText.setText(folderPath);

        ImageView contextBarImage = view.findViewById(R.id.context_bar_image);
        contextBarImage.setImageDrawable(TintUtils.tintDrawable(
                contextBarImage.getDrawable(), context));
        contextBarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String path = folderPath;
                File file = new File(path);
                // If the stored folder cannot be both read and written, the picker opens at the
                // external storage root instead.
                if (!file.canWrite() || !file.canRead()) {
                    path = Environment.getExternalStorageDirectory().getAbsolutePath();
                }
                Intent selectFolderIntent = new Intent(getContext(), SelectDirectoryActivity.class);
                selectFolderIntent.putExtra("PATH_CHANGE", path);
                // Request code 2 is the one onActivityResult matches for a folder pick.
                startActivityForResult(selectFolderIntent, 2);
            }
        });

        Button exportButton = view.findViewById(R.id.export_button);
        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The file goes into the folder currently shown, which may have been changed by
                // the picker since the view was created.
                String path = folderPath + "/" + fileName;
                new CompatExportTask().executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR, path);
            }
        });
        // Relies on onCreate having created permissionHelper before the view exists.
        permissionHelper.checkPermission();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            // The chosen folder is taken from the path of the returned Uri; settings are written
            // only when it differs from the current folder.
            String newPath = data.getData().getPath();
            if (!folderPath.equals(newPath)) {
                folderPath = newPath;
                folderText.setText(newPath);
                AppSettings.getInstance(getContext()).setExportFolder(newPath);
            }
        } else {
            // Every other result, including a cancelled folder pick, is passed to the permission
            // helper.
            permissionHelper.handleActivityResult(requestCode);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissionHelper = new StoragePermissionHelper();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_export_config_compat, container, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // The permission helper sees the grant results before the base fragment handles them.
        permissionHelper.handlePermissionsResult(requestCode, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private class StoragePermissionHelper
            extends StoragePermissionRequest {

        public StoragePermissionHelper() {
            super(ExportConfigCompatFragment.this,
                    PermissionPurpose.Files);
        }

        @Override
        protected Snackbar createRationaleSnackbar() {
            // The rationale message stays on screen until it is dismissed, anchored to the
            // fragment's root view.
            return Snackbar.make(rootView,
                    R.string.storage_permission_required_to_access_files,
                    Snackbar.LENGTH_INDEFINITE);
        }
    }
}
