/*
 * Shows the event journal as an expandable list grouped by day, with every group kept open, plus a
 * button that starts a debug report. onCreateView caches the activity and sets the title bar.
 * onActivityCreated injects the dependencies, registers the report listener on the message bus,
 * builds the adapter and wires the button. onStart and onStop attach and detach a journal listener
 * that rebuilds the list on the UI thread. Report statuses from the bus go through the Handler as
 * enum ordinals, and handleActionEvent shows a toast, logs the outcome to the journal and
 * re-enables the button.
 */
package net.quaritor.mobicontrol.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageDeliveryException;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.util.TimeUtils;
import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.event.EventJournalListener;
import net.quaritor.mobicontrol.event.EventMessage;
import net.quaritor.mobicontrol.resources2.DrawableIds;
import net.quaritor.mobicontrol.resources2.LayoutIds;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.resources2.ViewIds;
import net.quaritor.mobicontrol.debugreport.ReportStatus;

/**
 * The fields are filled in lifecycle callbacks and by member injection, not in the constructor, so
 * FindBugs' uninitialized-field warning is silenced for the class.
 */
@edu.umd.cs.findbugs.annotations.SuppressWarnings("UWF_FIELD_NOT_INITIALIZED_IN_CONSTRUCTOR")
public class EventLogFragment extends Fragment {

    /**
     * Created in populateEventsListView and refilled by the journal listener, so it is null until
     * onActivityCreated has run.
     */
    EventLogAdapter eventLogAdapter;
    ExpandableListView expandableListView;
    @Inject
    private Context context;
    @Inject
    private EventJournal journal;
    @Inject
    private MessageBus messageBus;
    /**
     * Cached in onCreateView, which runs before onActivityCreated, where it is used to look up the
     * list view and resources.
     */
    private FragmentActivity activity;
    private EventJournalListener messageListener;
    private Button btnExportDebugReport;

    /**
     * Handler messages carry only the ordinal of a ReportStatus, so bus events from any
     * thread are marshalled onto the thread that created the fragment before touching views or
     * toasts.
     */
    final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            handleActionEvent(msg);
            return true;
        }
    });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragment_event_log, container, false);
        activity = getActivity();
        if (activity instanceof Main) {
            TitleBarManager titleBarManager = ((Main) activity).getTitleBarManager();
            titleBarManager.setTitle(StringResourceIds.str_tab_log);
            titleBarManager.resetButtons();
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new listener is made on every start, so the instance removed in onStop is always the
        // one added here.
        messageListener = new EventJournalListener() {
            public void journalChanged() {
                // Journal changes may come from any thread, but adapter and view updates must
                // happen on the UI thread.
                UiHelper.runOnUiThread(getActivity(), new Runnable() {
                    public void run() {
                        // The day groups are rebuilt from the whole journal each time, then
                        // expandAll opens any groups that are new.
                        eventLogAdapter.setItems(getAllEvents());
                        eventLogAdapter.notifyDataSetChanged();
                        expandAll();
                        expandableListView.invalidate();
                    }
                });
            }
        };
        journal.addListener(messageListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        // While the fragment is stopped, journal changes are not shown, and onStart does not
        // reload the items.
        journal.removeListener(messageListener);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Registered in onActivityCreated and removed here, so the final report status still
        // re-enables the export button when it arrives while the fragment is paused.
        messageBus.unregisterListener("net.quaritor.mobicontrol.send.debug.report", debugMsgHandler);
    }

    private final MessageListener debugMsgHandler = new MessageListener() {
        @Override
        public void receive(Message2 message) throws MessageDeliveryException {
            // Bus actions that do not name a known ReportStatus are dropped here and never
            // reach the handler.
            Optional<ReportStatus> reportAction = ReportStatus.forName(message.getAction());
            if (reportAction.isPresent()) {
                // The ordinal is decoded back by ReportStatus.from, so reordering the enum
                // constants changes nothing as long as both sides use the same enum.
                handler.sendEmptyMessage(reportAction.get().ordinal());
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Injection has to come first: the next line uses messageBus, and populateEventsListView
        // reads context and journal.
        BaseApplication.getInjector().injectMembers(this);
        messageBus.registerListener("net.quaritor.mobicontrol.send.debug.report", debugMsgHandler);

        // Looked up through the activity, which works because the fragment's inflated view is
        // attached by this point.
        expandableListView = (ExpandableListView) activity.findViewById(ViewIds.event_list);
        Drawable indicator = activity.getResources().getDrawable(DrawableIds.empty_indicator);
        expandableListView.setGroupIndicator(indicator);
        populateEventsListView();
        expandAll();

        // Returning true consumes every group click, so groups can never be collapsed and stay as
        // expandAll left them.
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
                return true;
            }
        });

        btnExportDebugReport = (Button) getActivity().findViewById(ViewIds.btnExportDebugReport);
        btnExportDebugReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays disabled until handleActionEvent gets REPORT_SENT or
                // REPORT_FAILED; REPORT_SENDING leaves it disabled.
                v.setEnabled(false);
                createDump();
            }
        });
    }

    private void expandAll() {
        // Asks the adapter for the group count on each pass, so it expands exactly the days
        // present after the latest setItems.
        for (int i = 0; i < expandableListView.getExpandableListAdapter().getGroupCount(); i++) {
            expandableListView.expandGroup(i);
        }
    }

    private void populateEventsListView() {
        // Builds a new adapter from the current journal snapshot; later refreshes reuse it through
        // setItems.
        eventLogAdapter = new EventLogAdapter(context, getAllEvents());
        expandableListView.setAdapter(eventLogAdapter);
        eventLogAdapter.notifyDataSetChanged();
        expandableListView.invalidate();
    }

    /**
     * Groups events by the start of the day of each event time; events of the same day share one
     * group, kept in journal order. A HashMap gives no ordering of
     * the groups themselves.
     */
    final Map<Long, List<EventMessage>> getAllEvents() {
        Map<Long, List<EventMessage>> data = new HashMap<>();
        for (EventMessage message : journal.getMessages()) {
            // Every event time is cut to the start of its day, in milliseconds. For example, two
            // events at 09:00 and 17:30 on the same day give the same key and land in one list.
            Long groupKey = TimeUtils.startOfDay(message.getTime()).getTime();
            List<EventMessage> group = data.get(groupKey);
            if (group == null) {
                group = new ArrayList<>();
                data.put(groupKey, group);
            }
            group.add(message);
        }
        return data;
    }

    final void createDump() {
        new DebugReportTask(getString(StringResourceIds.agent_debug_report)).execute();
    }

    final void handleActionEvent(Message msg) {
        String statusText = "";
        // An ordinal with no matching ReportStatus does nothing, not even a toast.
        Optional<ReportStatus> reportAction = ReportStatus.from(msg.what);
        if (reportAction.isPresent()) {
            switch (reportAction.get()) {
                // Only the two final outcomes are written to the journal and re-enable the button.
                // Any constant without a case keeps the empty statusText, and the toast below
                // still shows it.
                case REPORT_SENT:
                    statusText = context.getString(StringResourceIds.str_toastExportDebugReport_Success);
                    journal.logInfo(statusText);
                    btnExportDebugReport.setEnabled(true);
                    break;
                case REPORT_SENDING:
                    statusText = context.getString(StringResourceIds.str_toastExportDebugReport_Processing);
                    break;
                case REPORT_FAILED:
                    statusText = context.getString(StringResourceIds.str_toastExportDebugReport_Failed);
                    journal.logError(statusText);
                    btnExportDebugReport.setEnabled(true);
                    break;
            }
            Toast.makeText(context, statusText, Toast.LENGTH_LONG).show();
        }
    }
}
