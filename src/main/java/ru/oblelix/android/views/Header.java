/*
 * Binds the header view: tapping the logo toggles the host activity's sliding menu, tapping either
 * phone text dials the number it shows, and the logo image follows the data provider's current
 * site type. The constructor wires the listeners and then sets the logo once, so updateLogo must
 * be called again whenever the site type changes.
 */
package ru.oblelix.android.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ru.oblelix.android.R;
import ru.oblelix.android.activity.SPActivity;
import ru.oblelix.android.dataprovider.DataProvider;
import ru.oblelix.android.utils.Utils;

/**
 * Шапка: логотип текущего сайта и телефоны
 */
public class Header {
    private ImageView logo;

    /**
     * @param header - корневой view шапки
     * @param isTablet - региональный телефон виден только на планшете
     */
    public Header(View header, boolean isTablet) {
        logo = (ImageView) header.findViewById(R.id.header_logo);
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SPActivity.getActivity().getSlidingMenu().toggle();
            }
        });

        // One listener serves both phone views and reads the number from the tapped view's own
        // text, so each of them must be a TextView.
        View.OnClickListener call = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.call(v.getContext(), ((TextView) v).getText().toString());
            }
        };
        View region = header.findViewById(R.id.header_phone_region);
        region.setVisibility(isTablet ? View.VISIBLE : View.GONE);
        region.setOnClickListener(call);
        header.findViewById(R.id.header_phone_main).setOnClickListener(call);

        updateLogo();
    }

    /**
     * показать логотип текущего сайта (магазин, дом, хобби)
     */
    public void updateLogo() {
        // A web type other than these three leaves the previous image in place.
        switch (DataProvider.getInstance().getWebType()) {
            case Shop:
                logo.setImageResource(R.drawable.logo_shop);
                break;
            case Home:
                logo.setImageResource(R.drawable.logo_home);
                break;
            case Hobby:
                logo.setImageResource(R.drawable.logo_hobby);
                break;
        }
    }
}
