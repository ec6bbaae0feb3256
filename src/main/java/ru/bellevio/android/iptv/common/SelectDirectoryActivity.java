/*
 * Folder picker. The start folder comes from saved state, then the intent's PATH_CHANGE extra,
 * then the external storage root. openDirectory sets directory and the path text and refills
 * entries and the adapter in step, so a clicked row opens entries at the same position.
 * createDirectory is public, and the new-folder button opens a NewFolderDialogFragment. The select
 * button returns the current folder and finishes.
 */
package ru.bellevio.android.iptv.common;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.bellevio.android.iptv.common.dialog.NewFolderDialogFragment;
import ru.net.tritel.tv.R;

/**
 * Lets the user walk the folders from the one in the PATH_CHANGE extra and pick one; the result's
 * data is the chosen folder as a file Uri.
 */
public class SelectDirectoryActivity extends BaseActivity {

    /**
     * The same key is used for the intent extra and the saved state.
     */
    private static final String PATH_CHANGE = "PATH_CHANGE";

    /**
     * Parallel to the adapter's rows: row n opens entries.get(n).
     */
    private final List<File> entries = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView pathText;
    /**
     * The folder shown, set by every openDirectory and never null after onCreate.
     */
    private File directory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_directory);
        setTitle(R.string.select_directory_title);

        pathText = findViewById(R.id.current_path);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = findViewById(R.id.directory_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> openDirectory(entries.get(position)));

        // Saved state wins over the extras, so after a rotation the folder reached is kept.
        Bundle state = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        String path = state != null ? state.getString(PATH_CHANGE) : null;
        openDirectory(new File(path != null ? path : Environment.getExternalStorageDirectory().getAbsolutePath()));

        findViewById(R.id.new_folder_button).setOnClickListener(v ->
                new NewFolderDialogFragment().show(getSupportFragmentManager(), NewFolderDialogFragment.class.getSimpleName()));
        findViewById(R.id.select_button).setOnClickListener(v -> {
            // Uri.fromFile gives a file-scheme Uri of the folder's path.
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(directory)));
            finish();
        });
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(PATH_CHANGE, directory.getAbsolutePath());
    }

    /**
     * Makes a folder of that name in the one shown and opens it; a toast tells when that fails.
     */
    public void createDirectory(String name) {
        // The name is trimmed, for example " Music " becomes "Music".
        File dir = new File(directory, name.trim());
        // A blank name fails. An existing folder counts as success and is opened. mkdir makes one
        // level only, so "a/b" fails when a does not exist.
        if (name.trim().isEmpty() || !(dir.isDirectory() || dir.mkdir())) {
            Toast.makeText(this, R.string.select_directory_create_error, Toast.LENGTH_LONG).show();
            return;
        }
        openDirectory(dir);
    }

    /**
     * Lists the parent ("..") first, then the visible subfolders by name.
     */
    private void openDirectory(File dir) {
        directory = dir;
        pathText.setText(dir.getAbsolutePath());
        entries.clear();
        adapter.clear();
        // The filesystem root has no parent, so it lists no "..".
        File parent = dir.getParentFile();
        if (parent != null) {
            entries.add(parent);
            adapter.add("..");
        }
        // A folder that cannot be read gives null, which leaves only "..".
        File[] children = dir.listFiles(File::isDirectory);
        if (children != null) {
            // File order compares path strings, so on Android uppercase names sort before
            // lowercase.
            Arrays.sort(children);
            for (File child : children) {
                // Hidden folders, those whose names start with a dot, are skipped.
                if (!child.isHidden()) {
                    entries.add(child);
                    adapter.add(child.getName());
                }
            }
        }
    }
}
