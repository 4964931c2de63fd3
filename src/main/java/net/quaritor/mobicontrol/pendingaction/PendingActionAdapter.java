/*
 * Shows the stored pending actions as ListView rows. Loading takes the manager's list, sorts it by
 * the actions' natural order and records where the first blocking action sits. Rows up to and
 * including that one are enabled and drawn black; later rows are disabled and drawn light gray.
 * The constructor loads once, and refresh repeats the same load.
 */
package net.quaritor.mobicontrol.pendingaction;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

import net.quaritor.mobicontrol.R;

/**
 * Adapter to display pending actions in ListView.
 */
public class PendingActionAdapter extends BaseAdapter {

  private final Context context;
  private final PendingActionManager manager;

  private List<PendingAction> actions;

  private LayoutInflater inflater;

  /**
   * Index of the first blocking action in the sorted list, or size plus one when none is blocking.
   */
  private int blockingStartIndex;

  /**
   * Create the adapter.
   *
   * @param context the context.
   * @param manager pending action manager.
   */
  public PendingActionAdapter(Context context, PendingActionManager manager) {
    this.context = context;
    this.manager = manager;

    loadActions();
  }

  private void loadActions() {
    actions = manager.getAllActions();
    Collections.sort(actions);
    blockingStartIndex = findFirstBlockingIndex(actions);
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  private static int findFirstBlockingIndex(final List<PendingAction> sortedActions) {
    for (int i = 0, size = sortedActions.size(); i < size; ++i) {
      if (sortedActions.get(i).getType().isBlocking()) {
        return i;
      }
    }
    // Past the last position, so every row is enabled; for three actions this returns 4.
    return sortedActions.size() + 1;
  }

  /**
   * Refresh the data.
   */
  public void refresh() {
    loadActions();
  }

  @Override
  public int getCount() {
    return actions.size();
  }

  /**
   * Get action in index position.
   *
   * @param position array index.
   * @return PendingAction action.
   */
  public PendingAction getAction(final int position) {
    return actions.get(position);
  }

  @Override
  public Object getItem(final int position) {
    return getAction(position);
  }

  @Override
  public long getItemId(final int position) {
    // Ids are positions, so they change when a refresh reorders the list.
    return position;
  }

  @Override
  public View getView(final int position, final View convertView, final ViewGroup parent) {
    View ret = convertView;
    ActionViewHolder holder;

    // A new row is inflated and its text views cached in a tagged holder; recycled rows reuse that
    // holder instead of looking the views up again.
    if (ret == null) {
      ret = inflater.inflate(R.layout.policy_notification_rowlayout, parent, false);

      holder = new ActionViewHolder();
      holder.setActionName((TextView) ret.findViewById(R.id.action_name));
      holder.setActionDesc((TextView) ret.findViewById(R.id.action_desc));

      ret.setTag(holder);
    } else {
      holder = (ActionViewHolder) ret.getTag();
    }

    PendingAction action = actions.get(position);

    holder.getActionName()
      .setText(action.getTitle());
    holder.getActionDesc()
      .setText(action.getDescription());

    // Both branches set a color because a recycled row keeps whatever color its previous position
    // had.
    if (isEnabled(position)) {
      holder.getActionName()
        .setTextColor(context.getResources()
          .getColor(R.color.black));
      holder.getActionDesc()
        .setTextColor(context.getResources()
          .getColor(R.color.black));
    } else {
      holder.getActionName()
        .setTextColor(context.getResources()
          .getColor(R.color.light_gray));
      holder.getActionDesc()
        .setTextColor(context.getResources()
          .getColor(R.color.light_gray));
    }

    return ret;
  }

  @Override
  public boolean isEnabled(final int position) {
    // Inclusive, so the first blocking action stays selectable: with blocking index 2, positions 0
    // to 2 are enabled and 3 onward disabled.
    return position <= blockingStartIndex;
  }
}
