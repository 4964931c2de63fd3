/*
 * Drives the pull-to-refresh header of a RefreshableListView. It swaps the caption between the
 * pull and release texts and rotates the image with two animations loaded from the given resource
 * ids. On a refresh request it calls OnRefresh, stops the image animation and marks the list
 * refresh complete right after startRefresh returns.
 */
package net.quaritor.mobicontrol.ui.contentmanagement;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.ui.widget.ListRefreshListener;
import net.quaritor.mobicontrol.ui.widget.RefreshableListView;

public class PullToRefreshListener implements ListRefreshListener {

    private final Context context;
    private final RefreshableListView listView;
    private final TextView refreshCaption;
    private final ImageView refreshImage;
    private final Animation rotate;
    private final Animation rotateBack;
    private final OnRefresh refresh;

    public PullToRefreshListener(final Context context,
                                 final RefreshableListView listView,
                                 final TextView refreshCaption,
                                 final ImageView refreshImage,
                                 final int rotateRid,
                                 final int rotateBackRid,
                                 final OnRefresh refresh) {
        this.context = context;
        this.listView = listView;
        this.refreshCaption = refreshCaption;
        this.refreshImage = refreshImage;
        this.refresh = refresh;

        // Both animations are loaded once here and reused on every pull.
        rotate = AnimationUtils.loadAnimation(context, rotateRid);
        rotateBack = AnimationUtils.loadAnimation(context, rotateBackRid);
    }

    @Override
    public void onPulledFully() {
        refreshCaption.setText(context.getString(StringResourceIds.release_to_refresh));
        refreshImage.startAnimation(rotate);
    }

    @Override
    public void onRefreshRequested() {
        refresh.startRefresh();
        refreshImage.clearAnimation();
        listView.refreshComplete();
    }

    @Override
    public void onRetract() {
        refreshCaption.setText(context.getString(StringResourceIds.pull_to_refresh));
        // Clearing first stops the forward rotation before the reverse one starts.
        refreshImage.clearAnimation();
        refreshImage.startAnimation(rotateBack);
    }

    public interface OnRefresh {
        void startRefresh();
    }
}
