/*
 * Shows the playing channel's guide programmes in a dialog list. The list is filled once when the
 * dialog is created. While the fragment is started, an observer on the app's current-program
 * holder rebuilds it whenever that value changes. Each rebuild reads the holder directly, not the
 * observed value, and replaces every row.
 */
package ru.bellevio.android.iptv.common.player.tvg;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ru.bellevio.android.iptv.common.AppContainer;
import ru.net.tritel.tv.R;
import tvguide.epg.data.model.Program;

/**
 * The playing channel's programmes from the guide, refreshed when the channel's guide changes.
 */
public class PlayerScheduleFragment extends DialogFragment {

    /**
     * Weekday abbreviation plus 24-hour time in the device locale; each row is this time, two
     * spaces, then the title.
     */
    private final DateFormat timeFormat = new SimpleDateFormat("EEE HH:mm", Locale.getDefault());
    /**
     * Kept in a field so that onStop removes the same instance that onStart added. It ignores the
     * delivered value and runs a ScheduleRefresher built on this fragment.
     */
    private final Observer programObserver = value -> new ScheduleRefresher(this).run();
    private ArrayAdapter<String> adapter;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Refreshes before this point return early, because the adapter is still null.
        adapter = new ArrayAdapter<>(requireContext(), R.layout.item_panel, android.R.id.text1, new ArrayList<>());
        ListView list = new ListView(requireContext());
        list.setAdapter(adapter);
        // Fills the list up front, so rows appear without waiting for a change notification.
        refreshSchedule();
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.menu_schedule)
                .setView(list)
                .setPositiveButton(R.string.button_ok, null)
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Observes only between onStart and onStop; the paired removal keeps a stopped fragment
        // from being refreshed.
        AppContainer.getInstance().getCurrentProgram().observe(programObserver);
    }

    @Override
    public void onStop() {
        AppContainer.getInstance().getCurrentProgram().removeObserver(programObserver);
        super.onStop();
    }

    /**
     * Lists the programmes as "day time title".
     */
    public void refreshSchedule() {
        if (adapter == null) {
            return;
        }
        // Reads the holder's current value, so any trigger rebuilds from the latest programme.
        ChannelCurrentProgram current = (ChannelCurrentProgram) AppContainer.getInstance().getCurrentProgram().getValue();
        List<String> rows = new ArrayList<>();
        if (current != null) {
            for (Program program : current.getCurrentProgram().getPrograms()) {
                rows.add(timeFormat.format(new Date(program.getStartTime())) + "  " + program.getTitle());
            }
        }
        // Covers both a missing channel programme and one with no programmes, so the list always
        // has at least one row.
        if (rows.isEmpty()) {
            rows.add(getString(R.string.schedule_empty));
        }
        // Clearing first means a shorter new schedule leaves no stale rows behind.
        adapter.clear();
        adapter.addAll(rows);
    }
}
