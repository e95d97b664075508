/*
 * Wraps one side-menu row view: it sets the row's title, keeps the row's menu type and a click
 * listener, and drives the row's selected state and background. A click marks the row selected and
 * then passes its type to the current listener. updateMenu can later swap the title and listener,
 * and updateColor picks the background for a web type.
 */
package ru.oblelix.android.items;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ru.oblelix.android.R;
import ru.oblelix.android.dataprovider.DataProvider;
import ru.oblelix.android.fragments.SidemenuFragment;

/**
 * Одйн из елементов бокового меню
 */
public class MenuItem {
    /**
     * Интерфейс для нажатия
     */
    public interface OnMenuClickListener{
        void click(SidemenuFragment.MenuType type);
    }

    /**
     * txt - заголовок
     * icon - иконка
     * view - корневой view пункта
     * mType - тип
     * icons - список изображений состояний (неселект / селект)
     * mListener - обработчик клика
     */
    private TextView txt;
    private ImageView icon;
    private View view;
    private SidemenuFragment.MenuType mType;
    private int[] icons = new int[2];
    private OnMenuClickListener mListener;

    public MenuItem(View itemView, int id_icon, int id_txt, String txt_name, int drawable_deselect, int drawable_select, SidemenuFragment.MenuType type, OnMenuClickListener listener) {
        icons[0] = drawable_deselect;
        icons[1] = drawable_select;
        mType = type;
        mListener = listener;

        txt = (TextView) itemView.findViewById(id_txt);
        txt.setText(txt_name);

        view = itemView;

        // Every row starts unselected and becomes selected only through a click or an explicit
        // setSelect call.
        setSelect(false);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is selected before the listener runs, and only this row is touched;
                // nothing here clears the selected state of other rows.
                setSelect(true);
                // The field is read at click time, so a listener set later through updateMenu is
                // the one that gets called; with a null listener the click only leaves the row
                // selected.
                if(mListener != null)
                    mListener.click(mType);
            }
        });
    }

    /**
     * получить тип меню пункта
     */
    public SidemenuFragment.MenuType getType(){
        return mType;
    }

    /**
     * сменить заголовок
     */
    public void setText(String txt){
        this.txt.setText(txt);
    }

    /**
     * скрыть-показать
     */
    public void setVisible(int visible) {
        view.setVisibility(visible);
    }

    /**
     * обновить тип клика и заголовок
     */
    public void updateMenu(String txt_name, OnMenuClickListener listener){
        txt.setText(txt_name);
        mListener = listener;
    }

    /**
     * обновить цвет
     */
    public void updateColor(DataProvider.WebType webType) {
        switch(webType){
            case Shop:
                view.setBackgroundResource(R.drawable.btn_sidemenu_shop_selector);
                break;
            case Home:
                view.setBackgroundResource(R.drawable.btn_sidemenu_home_selector);
                break;
            case Hobby:
                view.setBackgroundResource(R.drawable.btn_sidemenu_hobby_selector);
                break;
            // Any other web type keeps whatever background the row already has.
            default:
                break;
        }
    }

    /**
     * выделить есть необхимость
     */
    public void setSelect(boolean select){
        view.setSelected(select);
    }
}
