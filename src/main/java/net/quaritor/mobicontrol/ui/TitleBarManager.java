package net.quaritor.mobicontrol.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import net.quaritor.mobicontrol.resources2.ViewIds;

/**
 * Drives the action bar of the main screen: its title, the settings button and the search button
 * with its search bar.
 */
public class TitleBarManager {

    private final Context context;
    private final TextView title;
    private final ImageButton settingsButton;
    private final ImageButton searchButton;
    private final View mainBar;
    private final View searchBar;
    private final EditText searchText;
    private final View searchBackButton;

    /**
     * Null when no page offers search; setSearchButton sets it and disableSearchButton clears it.
     */
    private OnSearchUpdate searchListener;
    private boolean searchMode;

    public TitleBarManager(final Context context, final View actionBar) {
        this.context = context;
        title = (TextView) actionBar.findViewById(ViewIds.title);
        settingsButton = (ImageButton) actionBar.findViewById(ViewIds.title_settings_button);
        searchButton = (ImageButton) actionBar.findViewById(ViewIds.title_search_button);
        mainBar = actionBar.findViewById(ViewIds.main_action_bar);
        searchBar = actionBar.findViewById(ViewIds.search_bar);
        searchText = (EditText) actionBar.findViewById(ViewIds.title_search_text);
        searchBackButton = actionBar.findViewById(ViewIds.title_search_back_button);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                startSearchMode();
            }
        });
        searchBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                cancelSearchMode();
            }
        });
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Only edits made while in search mode reach the listener.
                if (searchMode && searchListener != null) {
                    searchListener.searchTextUpdated(s.toString());
                }
            }
        });
    }

    public void setTitle(final String text) {
        title.setText(text);
    }

    public void setTitle(final int textResId) {
        title.setText(textResId);
    }

    /**
     * Hides both buttons and leaves search mode.
     */
    public void resetButtons() {
        // Search is closed while its listener is still set, so the page that owned it still gets
        // searchClosed.
        cancelSearchMode();
        disableSettingsButton();
        disableSearchButton();
    }

    public void setSettingsButton(final int drawableResId, final View.OnClickListener listener) {
        settingsButton.setImageResource(drawableResId);
        settingsButton.setOnClickListener(listener);
        settingsButton.setVisibility(View.VISIBLE);
    }

    public void disableSettingsButton() {
        settingsButton.setOnClickListener(null);
        settingsButton.setVisibility(View.GONE);
    }

    public void setSearchButton(final int drawableResId, final OnSearchUpdate listener, final int hintResId) {
        searchButton.setImageResource(drawableResId);
        searchListener = listener;
        searchText.setHint(hintResId);
        searchButton.setVisibility(View.VISIBLE);
    }

    public void disableSearchButton() {
        if (searchMode) {
            cancelSearchMode();
        }
        // Cleared only after closing search, so the old listener still hears searchClosed.
        searchListener = null;
        searchButton.setVisibility(View.GONE);
    }

    public boolean isInSearchMode() {
        return searchMode;
    }

    private void startSearchMode() {
        // The flag is set before searchStarted, so isInSearchMode is already true inside the
        // callback.
        searchMode = true;
        if (searchListener != null) {
            searchListener.searchStarted();
        }
        mainBar.setVisibility(View.GONE);
        searchBar.setVisibility(View.VISIBLE);
        searchText.requestFocus();
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService may return null; the keyboard is then not shown.
        if (imm != null) {
            imm.showSoftInput(searchText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Leaves search mode: clears the text (the listener gets the empty search) and shows the title again.
     */
    public void cancelSearchMode() {
        // Repeated calls do nothing, so resetButtons and handleBackKey can call it freely.
        if (!searchMode) {
            return;
        }
        // The text is cleared while searchMode is still true, so the watcher reports the empty
        // text too; the listener may get "" twice.
        searchText.setText("");
        searchMode = false;
        if (searchListener != null) {
            searchListener.searchTextUpdated("");
            searchListener.searchClosed();
        }
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
        }
        searchBar.setVisibility(View.GONE);
        mainBar.setVisibility(View.VISIBLE);
    }

    /**
     * Back closes the search bar first.
     *
     * @return true when the key was used
     */
    public boolean handleBackKey() {
        if (searchMode) {
            cancelSearchMode();
            return true;
        }
        return false;
    }
}
