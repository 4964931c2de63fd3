/*
 * Builds a full-width popup bar of equal-width buttons, anchored to the bottom-left of the
 * activity window, and shows or hides it on demand. The constructor asks the overridable
 * onCreatePopupMenu for its buttons and wires each one to a shared click listener. That listener
 * routes to onMenuItemSelected, which by default dismisses the popup. togglePopupMenu first calls
 * onPreparePopupMenu, so a subclass can call setVisible(false) there to stop the popup from
 * opening.
 */
package net.quaritor.mobicontrol.ui.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.resources2.LayoutIds;

public class PopupMenu {
  private final Activity context;
  private PopupWindow menuWindow;

  private boolean isVisible;

  public PopupMenu(Activity context) {
    this.context = context;
    final LinearLayout layout = new LinearLayout(context);
    layout.setOrientation(LinearLayout.HORIZONTAL);
    OnClickListener listener = new OnClickListener() {
      public void onClick(View v) {
        onMenuItemSelected(v);
      }
    };
    List<Button> menuItems = onCreatePopupMenu();
    for (Button menuItem : menuItems) {
      // Width 0 with weight 1 splits the row evenly, so three buttons each take a third of it.
      menuItem.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
      menuItem.setOnClickListener(listener);
      layout.addView(menuItem);
    }

    menuWindow = new PopupWindow(layout,
      LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    menuWindow.setContentView(layout);
    menuWindow.setBackgroundDrawable(context.getResources().getDrawable(android.R.color.background_dark));
    menuWindow.setOutsideTouchable(true);
    isVisible = true;
  }

  protected List<Button> onCreatePopupMenu() {
    //no widgets to be added
    return new ArrayList<Button>();
  }

  protected void onPreparePopupMenu() {
    setVisible(true);
  }

  protected void onMenuItemSelected(View v) {
    dismiss();
  }

  public Button newItem() {
    LayoutInflater inflater = LayoutInflater.from(context);
    // The inflated layout's root element must be a Button, or this cast throws ClassCastException.
    return (Button) inflater.inflate(LayoutIds.popup_menu_item, null, true);
  }

  public void togglePopupMenu() {
    onPreparePopupMenu();
    // Opens only when the flag allows it and the popup isn't already up; otherwise a showing popup
    // is closed, so repeated calls alternate between showing and hiding.
    if (isVisible && !menuWindow.isShowing()) {
      menuWindow.showAtLocation(context.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.LEFT, 0, 0);
    } else if (menuWindow.isShowing()) {
      menuWindow.dismiss();
    }
  }

  public void setVisible(boolean isVisible) {
    this.isVisible = isVisible;
  }

  public void dismiss() {
    menuWindow.dismiss();
  }
}
