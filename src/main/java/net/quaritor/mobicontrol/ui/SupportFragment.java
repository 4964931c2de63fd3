package net.quaritor.mobicontrol.ui;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.inject.Inject;

import java.io.File;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.resources2.LayoutIds;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.resources2.ViewIds;
import net.quaritor.mobicontrol.support.SupportInfo;
import net.quaritor.mobicontrol.tnc.TcActivity;
import net.quaritor.mobicontrol.tnc.TcState;
import net.quaritor.mobicontrol.tnc.TcStore;

/**
 * The support page of the main menu: the company name and icon, the support phone and e-mail
 * (each row only when the server set it) and, when terms and conditions apply, a row that opens them.
 */
public class SupportFragment extends Fragment {

    @Inject
    private SupportInfo supportInfo;

    @Inject
    private TcStore tcStore;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragment_support, container, false);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The injected fields are filled only here; supportInfo and tcStore are null before this
        // line runs.
        BaseApplication.getInjector().injectMembers(this);

        final TitleBarManager titleBar = UiHelper.getTitleBarManager(getActivity());
        // Clears the buttons and search left by the previous page before this page sets its title.
        titleBar.resetButtons();
        titleBar.setTitle(StringResourceIds.support_title);

        final View view = getView();
        final String companyName = supportInfo.getCompanyName();
        ((TextView) view.findViewById(ViewIds.support_company_name)).setText(
                companyName != null ? companyName : getString(StringResourceIds.str_no_support_info));

        final String iconPath = supportInfo.getCompanyIcon();
        // A missing file, or one that does not decode, leaves the layout's default image.
        if (iconPath != null && new File(iconPath).exists()) {
            final Bitmap icon = BitmapFactory.decodeFile(iconPath);
            if (icon != null) {
                ((ImageView) view.findViewById(ViewIds.support_company_image)).setImageBitmap(icon);
            }
        }

        showRow(view, ViewIds.support_phone_item, ViewIds.support_telno_clickable, supportInfo.getSupportPhone());
        showRow(view, ViewIds.support_email_item, ViewIds.support_email_clickable, supportInfo.getSupportEmail());

        final View tcRow = view.findViewById(ViewIds.support_tnc_row);
        // Only the NO_TC state hides the row; every other state offers it.
        if (tcStore.getState() == TcState.NO_TC) {
            tcRow.setVisibility(View.GONE);
        } else {
            tcRow.setVisibility(View.VISIBLE);
            tcRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    startActivity(new Intent(getActivity(), TcActivity.class));
                }
            });
        }
    }

    private static void showRow(final View parent, final int rowId, final int valueId, final String value) {
        final View row = parent.findViewById(rowId);
        // Null and empty both hide the row.
        if (value == null || value.length() == 0) {
            row.setVisibility(View.GONE);
        } else {
            row.setVisibility(View.VISIBLE);
            ((TextView) parent.findViewById(valueId)).setText(value);
        }
    }
}
