/*
 * Drives the app's slide-out side menu. It has seven entries tied to MenuType constants by array
 * position, plus three text switchers that pick the site section (shop, home or hobby). A click on
 * an entry goes through a delayed runnable to openFragment, which has the main fragment load a
 * page, show a dialog or log out, and then closes the sliding menu. The static currentMenuType
 * holds the selected entry for every instance and is kept by the click listener, setSelected and
 * clearSelected. Auth state is written through to the shared system, and the matching entries are
 * shown or hidden later from a handler message.
 */
package ru.oblelix.android.fragments;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.oblelix.android.R;
import ru.oblelix.android.activity.MainActivity;
import ru.oblelix.android.activity.SPActivity;
import ru.oblelix.android.dataprovider.DataProvider;
import ru.oblelix.android.items.MenuItem;
import ru.oblelix.android.utils.ResValuesHelper;
import ru.oblelix.android.utils.Utils;

public class SidemenuFragment extends SPFragment implements View.OnClickListener {

    /**
     * Must equal the number of MenuType constants and the length of both id arrays in
     * initInterface, because entry i is built from MenuType.values()[i] and from position i of
     * each array.
     */
    public static final int  COUNT_MENU_ITEMS = 7;

    /**
     * Indexed by MenuType ordinal, so menu_items[type.ordinal()] is always the entry for type;
     * updateAuth, setSelected and the click listener rely on that.
     */
    private MenuItem[]       menu_items       = new MenuItem[COUNT_MENU_ITEMS];
    /**
     * Read when the field is initialised; label i belongs to entry i, and setBasketCount rebuilds
     * the basket label from it, so the array needs at least seven strings.
     */
    private String[]         menu_names       = ResValuesHelper.getStringArray(R.array.array_side_menu);
    private LinearLayout     sidemenu_layout;
    private TextView         sidemenu_item_switcher_shop_txt;
    private TextView         sidemenu_item_switcher_home_txt;
    private TextView         sidemenu_item_switcher_hobby_txt;

    private boolean          isAuth;
    /**
     * Static, so the selection is shared by all instances of this fragment and outlives any one of
     * them; null means nothing is selected.
     */
    private static MenuType  currentMenuType = null;

    // refreshes the auth-dependent menu items through the message queue
    private Handler          handler         = new Handler() {
                                                 public void handleMessage(Message msg) {
                                                     // Any message triggers the refresh, whatever its
                                                     // what value; setAuth sends 0.
                                                     updateAuth();
                                                 };
                                             };

    /**
     * The declaration order is load-bearing: ordinals must match the positions of the ids in
     * initInterface and of the labels in menu_names.
     */
    public enum MenuType {
        Home,
        Auth,
        Registration,
        Profile,
        History,
        Logout,

        Bascket
    }

    @Override
    protected void setAttr() {
        setLogTag(SidemenuFragment.class.getSimpleName());
        setFragmentLayoutId(R.layout.layout_sidemenu);
    }

    @Override
    protected void initInterface(View view) {

        // Row ids and label ids are listed in MenuType order, so position i of each array
        // describes the same entry.
        int[] view_resources = new int[] {
                R.id.sidemenu_item_home, R.id.sidemenu_item_auth, R.id.sidemenu_item_reg, R.id.sidemenu_item_profile, R.id.sidemenu_item_history, R.id.sidemenu_item_logout, R.id.sidemenu_item_bascket
        };
        int[] txt_resources = new int[] {
                R.id.sidemenu_item_home_txt, R.id.sidemenu_item_auth_txt, R.id.sidemenu_item_reg_txt, R.id.sidemenu_item_profile_txt, R.id.sidemenu_item_history_txt, R.id.sidemenu_item_logout_txt, R.id.sidemenu_item_bascket_txt
        };

        for (int i = 0; i < COUNT_MENU_ITEMS; i++) {
            final MenuType type = MenuType.values()[i];
            MenuItem.OnMenuClickListener listener = new MenuItem.OnMenuClickListener() {
                @Override
                public void click(final MenuType type) {
                    // The old entry is unselected at once, but currentMenuType changes only inside
                    // the delayed runnable.
                    if (currentMenuType != null && currentMenuType != type) {
                        menu_items[currentMenuType.ordinal()].setSelect(false);
                    }

                    // open the chosen section after a short delay
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // openFragment runs before currentMenuType is updated because it
                            // compares against the previous selection. Example: Profile is current
                            // and History is clicked, so the fragment is popped, the history page
                            // opens, and only then does History become current.
                            openFragment(type);
                            currentMenuType = type;
                        }
                    }, 150);
                }
            };
            // Each entry gets its row view, label id, label text, its own MenuType and the shared
            // listener, so a click reports back which type to open.
            menu_items[i] = new MenuItem(view.findViewById(view_resources[i]), -1, txt_resources[i], menu_names[i], -1, -1, type, listener);
        }

        sidemenu_layout = (LinearLayout) view.findViewById(R.id.sidemenu_layout);
        sidemenu_item_switcher_shop_txt  = (TextView) view.findViewById(R.id.sidemenu_item_switcher_shop_txt);
        sidemenu_item_switcher_home_txt  = (TextView) view.findViewById(R.id.sidemenu_item_switcher_home_txt);
        sidemenu_item_switcher_hobby_txt = (TextView) view.findViewById(R.id.sidemenu_item_switcher_hobby_txt);
        
        sidemenu_item_switcher_shop_txt.setOnClickListener(this);
        sidemenu_item_switcher_home_txt.setOnClickListener(this);
        sidemenu_item_switcher_hobby_txt.setOnClickListener(this);
        
        // Passing null repaints the switchers and colours for the web type DataProvider already
        // holds, without changing it or loading a page; if that type is null too, nothing is
        // painted.
        updateWebType(null, false);

        // Syncs the local flag with the shared system and queues updateAuth, so the entries start
        // with the right visibility.
        setAuth(SPActivity.getSharedSystem().isAuth());
    }

    @Override
    public void updateUI() {
    }

    @Override
    protected void pause() {
    }

    public boolean isAuth() {
        return isAuth;
    }

    public void setAuth(boolean isAuth) {
        this.isAuth = isAuth;

        SPActivity.getSharedSystem().setAuth(isAuth, SPActivity.getActivity());

        // Visibility is not changed here; it changes in handleMessage once the handler's queue
        // reaches this message.
        handler.sendEmptyMessage(0);
    }

    public void updateAuth() {
        // Logged in hides Auth and Registration and shows Profile, History and Logout; logged out
        // is the reverse. Home and Bascket are never touched.
        if (isAuth) {
            menu_items[MenuType.Auth.ordinal()].setVisible(View.GONE);
            menu_items[MenuType.Registration.ordinal()].setVisible(View.GONE);

            menu_items[MenuType.Profile.ordinal()].setVisible(View.VISIBLE);
            menu_items[MenuType.History.ordinal()].setVisible(View.VISIBLE);
            menu_items[MenuType.Logout.ordinal()].setVisible(View.VISIBLE);
        } else {
            menu_items[MenuType.Auth.ordinal()].setVisible(View.VISIBLE);
            menu_items[MenuType.Registration.ordinal()].setVisible(View.VISIBLE);

            menu_items[MenuType.Profile.ordinal()].setVisible(View.GONE);
            menu_items[MenuType.History.ordinal()].setVisible(View.GONE);
            menu_items[MenuType.Logout.ordinal()].setVisible(View.GONE);
        }
    }

    /**
     * Marks an entry without opening anything. Repeating the same type keeps it selected, and a
     * null type would fail at ordinal().
     */
    public void setSelected(MenuType type) {
        if (currentMenuType != null && currentMenuType != type) {
            menu_items[currentMenuType.ordinal()].setSelect(false);
        }

        currentMenuType = type;
        menu_items[currentMenuType.ordinal()].setSelect(true);
    }

    public void clearSelected() {
        if (currentMenuType != null) {
            menu_items[currentMenuType.ordinal()].setSelect(false);
        }

        currentMenuType = null;
    }

    /**
     * Finds the Bascket entry by linear search. Count 3 gives the label "name (3)", and count 0
     * restores the plain name; any other value, negative ones included, is appended.
     */
    public void setBasketCount(int count) {
        for (int i = 0; i < menu_items.length; i++) {
            if (menu_items[i].getType() == MenuType.Bascket) {
                menu_items[i].setText(menu_names[i] + (count == 0 ? "" : " (" + count + ")"));
                break;
            }
        }
    }

    public void openFragment(MenuType type) {
        // The current fragment is popped only when switching to a different entry; choosing the
        // selected entry again leaves the stack as it is.
        if (currentMenuType != null && currentMenuType != type) {
            ((MainActivity) SPActivity.getActivity()).popFragment(null);
        }

        // Every branch ends by closing the sliding menu with showContent.
        switch (type) {
            case Home:
                ((MainActivity) SPActivity.getActivity()).getMainFragment().clearHistory();
                ((MainActivity) SPActivity.getActivity()).getMainFragment().openUrl(DataProvider.getMainPage());
                SPActivity.getActivity().getSlidingMenu().showContent();

                break;

            case Auth:
                ((MainActivity) SPActivity.getActivity()).getMainFragment().showAuthDialog();
                SPActivity.getActivity().getSlidingMenu().showContent();
                break;

            case Registration:
                // Forces the Shop web type before the page URL is read; false keeps updateWebType
                // from also loading the main page.
                updateWebType(DataProvider.WebType.Shop, false);
                ((MainActivity) SPActivity.getActivity()).getMainFragment().openUrl(DataProvider.getRegistrationPage());
                SPActivity.getActivity().getSlidingMenu().showContent();
                break;

            case Profile:
                updateWebType(DataProvider.WebType.Shop, false);
                ((MainActivity) SPActivity.getActivity()).getMainFragment().openUrl(DataProvider.getProfilePage());
                SPActivity.getActivity().getSlidingMenu().showContent();
                break;

            case History:
                updateWebType(DataProvider.WebType.Shop, false);
                ((MainActivity) SPActivity.getActivity()).getMainFragment().openUrl(DataProvider.getHistoryPage());
                SPActivity.getActivity().getSlidingMenu().showContent();
                break;

            case Logout:
                ((MainActivity) SPActivity.getActivity()).getMainFragment().logout();
                SPActivity.getActivity().getSlidingMenu().showContent();
                break;

            case Bascket:
                updateWebType(DataProvider.WebType.Shop, false);
                ((MainActivity) SPActivity.getActivity()).getMainFragment().openUrl(DataProvider.getBascketPage());
                SPActivity.getActivity().getSlidingMenu().showContent();
                break;
        }
    }

    /**
     * Keeps the current background, which updateWebType sets to the section drawable just before
     * this call.
     */
    private void setSwitcherActive(TextView txt, String value) {
        txt.setTextColor(ResValuesHelper.getColor(R.color.txt_menu_item_switcher_active_color));
        txt.setText(value);
    }
    
    /**
     * Clears the background to transparent and shows the label underlined.
     */
    private void setSwitcherDeactive(TextView txt, String value) {
        txt.setBackgroundResource(R.color.transparent);
        txt.setTextColor(ResValuesHelper.getColor(R.color.txt_menu_item_switcher_deactive_color));
        txt.setText(Utils.underlineText(value));
    }
    
    private void updateWebType(DataProvider.WebType webType, boolean isUpdateWebView) {
        // Returns when the type is unchanged, so choosing the active section repaints nothing and
        // loads nothing.
        if (webType == DataProvider.getInstance().getWebType()) {
            return;
        }
        
        // Switcher labels are read by position: 0 shop, 1 home, 2 hobby.
        String[] array_switcher = ResValuesHelper.getStringArray(R.array.array_menu_type);
        
        if (webType != null) {
            DataProvider.getInstance().setWebType(webType);
            if (isUpdateWebView) {
                ((MainActivity) SPActivity.getActivity()).getMainFragment().openUrl(DataProvider.getMainPage());
            }
            SPActivity.getActivity().getSlidingMenu().showContent();
            ((MainActivity) SPActivity.getActivity()).getMainFragment().getHeader().updateLogo();
        } else {
            // Null means repaint for the current type. Because of the early return above, webType
            // is non-null when the switch below runs.
            webType = DataProvider.getInstance().getWebType();
        }
        
        switch (webType) {
        case Shop:
            sidemenu_layout.setBackgroundColor(ResValuesHelper.getColor(R.color.bg_sidemenu_shop));
            sidemenu_item_switcher_shop_txt.setBackgroundResource(R.drawable.bg_menu_switcher_shop);
            setSwitcherActive(sidemenu_item_switcher_shop_txt, array_switcher[0]);
            setSwitcherDeactive(sidemenu_item_switcher_home_txt, array_switcher[1]);
            setSwitcherDeactive(sidemenu_item_switcher_hobby_txt, array_switcher[2]);
            break;
        
        case Home:
            sidemenu_layout.setBackgroundColor(ResValuesHelper.getColor(R.color.bg_sidemenu_home));
            sidemenu_item_switcher_home_txt.setBackgroundResource(R.drawable.bg_menu_switcher_home);
            setSwitcherDeactive(sidemenu_item_switcher_shop_txt, array_switcher[0]);
            setSwitcherActive(sidemenu_item_switcher_home_txt, array_switcher[1]);
            setSwitcherDeactive(sidemenu_item_switcher_hobby_txt, array_switcher[2]);
            break;
        
        case Hobby:
            sidemenu_layout.setBackgroundColor(ResValuesHelper.getColor(R.color.bg_sidemenu_hobby));
            sidemenu_item_switcher_hobby_txt.setBackgroundResource(R.drawable.bg_menu_switcher_hobby);
            setSwitcherDeactive(sidemenu_item_switcher_shop_txt, array_switcher[0]);
            setSwitcherDeactive(sidemenu_item_switcher_home_txt, array_switcher[1]);
            setSwitcherActive(sidemenu_item_switcher_hobby_txt, array_switcher[2]);
            break;
        }
        
        ((MainActivity) SPActivity.getActivity()).getMainFragment().updateProgressBarBackground();
        for (int i = 0; i < menu_items.length; i++) {
            // Each entry recolours itself for the chosen section.
            menu_items[i].updateColor(webType);
        }
    }
    
    @Override
    public void onClick(View v) {
        // History is cleared after each switcher click, even when updateWebType returned early
        // because that section was already active.
        switch (v.getId()) {
        case R.id.sidemenu_item_switcher_shop_txt:
            updateWebType(DataProvider.WebType.Shop, true);
            ((MainActivity) SPActivity.getActivity()).getMainFragment().clearHistory();
            break;
            
        case R.id.sidemenu_item_switcher_home_txt:
            updateWebType(DataProvider.WebType.Home, true);
            ((MainActivity) SPActivity.getActivity()).getMainFragment().clearHistory();
            break;
            
        case R.id.sidemenu_item_switcher_hobby_txt:
            updateWebType(DataProvider.WebType.Hobby, true);
            ((MainActivity) SPActivity.getActivity()).getMainFragment().clearHistory();
            break;
        
        default:
            break;
        }
    }
}
