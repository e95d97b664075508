/*
 * Static helpers used across the app: mapping stored ints to enums, launching view intents for
 * links and phone numbers, building styled spannable text, and formatting numbers, dates and
 * plural counts. Others configure list views, read screen size and rotation, and show or hide the
 * soft keyboard. Display size and rotation share one cached Display that orientationChanged
 * clears. getSearchResults and plurarToString both choose among the forms for 1, 2 to 4 and the
 * rest through getIndexForSearch.
 */
package ru.oblelix.android.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.UnderlineSpan;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Calendar;

import ru.oblelix.android.activity.SPActivity;
import ru.oblelix.android.dataprovider.DataProvider;

/**
 * прочий функционал
 */
public class Utils {

    public static final int WIDTH = 0;
    public static final int HEIGHT = 1;

    /**
     * перевести число в тип сайта (магазин, дом, хобби)
     */
    public static DataProvider.WebType convetIntToWebType(int type) {
        // Values other than 0, 1 and 2 fall through to the initial Shop.
        DataProvider.WebType typeWeb = DataProvider.WebType.Shop;
        switch (type) {
            case 0:
                typeWeb = DataProvider.WebType.Shop;
                break;
            case 1:
                typeWeb = DataProvider.WebType.Home;
                break;
            case 2:
                typeWeb = DataProvider.WebType.Hobby;
                break;
        }
        return typeWeb;
    }

    /**
     * открыть url в броузере
     */
    public static void openUrl(String link) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            // With no app to open the link, ActivityNotFoundException is ignored and the call just
            // does nothing.
            SPActivity.getActivity().startActivity(i);
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * позвонить
     * @param context - контекст
     * @param phone - телефон
     */
    public static void call(Context context, String phone) {
        try {
            // The number is normalized with correctPhone before the tel: URI is built; if no app
            // handles it, the call is silently ignored.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + correctPhone(phone)));
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }

    public static String correctPhone(String phone) {
        String correct_phone = "" + phone;
        correct_phone = correct_phone.replace("+", "").replace(" ", "").replace("(", "").replace(")", "").replace("-", "");
        // A leading 7 or 8 is dropped and +7 is put in front: "8 (900) 123-45-67" becomes
        // "89001234567", then "9001234567", then "+79001234567". A number without that leading
        // digit just gets +7 in front.
        boolean is_8or_7_exists = correct_phone.startsWith("7") || correct_phone.startsWith("8");
        if (is_8or_7_exists)
            correct_phone = correct_phone.substring(1);
        return "+7" + correct_phone;
    }

    /**
     * закрасить часть текса в другой цвет
     */
    public static SpannableString splitColorText(String whom, String what, int color) {
        whom = whom != null ? whom : "";
        SpannableString stringSpannable = new SpannableString(whom);
        // Only a prefix of whom is colored, as long as what but clamped to whom's length: whom
        // "Price: 10" with what "Price:" colors the first six characters.
        stringSpannable.setSpan(new ForegroundColorSpan(color), 0, Math.min(what.length(), whom.length()), 0);
        return stringSpannable;
    }

    /**
     * зачеркнуть текст
     */
    public static SpannableString strikeText(String text) {
        text = text != null ? text : "";
        SpannableString spanString = new SpannableString(text);
        spanString.setSpan(new StrikethroughSpan(), 0, spanString.length(), 51);
        return spanString;
    }

    /**
     * подчеркнуть текст
     */
    public static SpannableString underlineText(String text) {
        text = text != null ? text : "";
        SpannableString spanString = new SpannableString(text);
        spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 51);
        return spanString;
    }

    /**
     * посчитать длинну строки
     */
    public static int getStringWidth(String s, float psize, float incSize) {

        Paint p = new Paint();
        p.setAntiAlias(false);
        p.setTextSize(psize);

        Rect bounds = new Rect();
        // The width comes from the tight text bounds at the given size with antialiasing off;
        // incSize is then added as padding and the sum truncated to int.
        p.getTextBounds(s, 0, s.length(), bounds);
        int width = bounds.width();

        return (int) (width + incSize);
    }

    /**
     * полечить строчку их числа
     */
    public static String stringFromFloat(float input) {
        String output = "";
        // Whole values print without a decimal part, so 3.0f gives "3".
        if((int)input == input){
                output = (int)input + "";
        } else {
            output = input + "";

            // Trailing zeros after the decimal point are trimmed. The E check stops the loop from
            // stripping exponent digits, which would turn 1.0E10 into 1.0E1. Large floats reach
            // this branch because the int cast saturates and fails the equality test.
            while(output.length() > 1 && output.indexOf('E') == -1 && output.substring(output.length()-1).equalsIgnoreCase("0")){
                output = output.substring(0, output.length() - 1);
            }
            // A dangling decimal point left after trimming is removed too.
            if(output.substring(output.length()-1).equalsIgnoreCase("."))
                output = output.substring(0, output.length() - 1);
        }
        return output;
    }

    /**
     * сделать первую букву большой
     */
    public static String capitalizeFirstLetter(String original) {
        // An empty string is returned unchanged; otherwise only the first character is uppercased.
        return !original.isEmpty() ? original.substring(0, 1).toUpperCase() + original.substring(1) : original;
    }

    /**
     * перевести число в тип экрана
     */
    public static Constants.Type convertIntToType(int currentType) {
        // Values other than 0, 1 and 2 keep the Smartphone default.
        Constants.Type type = Constants.Type.Smartphone;
        switch (currentType) {
            case 0:
                type = Constants.Type.Small;
                break;
            case 1:
                type = Constants.Type.Smartphone;
                break;
            case 2:
                type = Constants.Type.Tablet;
                break;
        }
        return type;
    }

    public static String[] convertListToArray(ArrayList<String[]> items) {
        // Flattens pairs into one array of twice the list size, taking the first two elements of
        // each entry: [a,b],[c,d] gives a,b,c,d.
        String[] cities = new String[items.size() * 2];
        int i = 0;
        for (String[] item : items) {
            cities[i++] = item[0];
            cities[i++] = item[1];
        }
        return cities;
    }

    /**
     * вычислить какая именно строка из 3
     */
    private static int getIndexForSearch(int search) {
        int index;
        // Index 0 is for a count of 1, index 1 for 2 to 4, and index 2 for 0 and for 5 or more, so
        // the string array passed in needs at least three entries.
        if (search == 1) {
            index = 0;
        } else if (search > 1 && search < 5) {
            index = 1;
        } else {
            index = 2;
        }
        return index;
    }

    /**
     * количество найденных элементов
     * @param context - контекст
     * @param search - параметр сколько найдено
     * @param id - id строкового массива
     * @return строку
     */
    public static String getSearchResults(Context context, int search, int id) {
        String[] results = context.getResources().getStringArray(id);
        int index;
        // Counts whose last two digits are 11 to 19 are chosen by those two digits, so they always
        // pick index 2; other counts use the last digit. For example 21 gives index 0, 112 gives 2
        // and 34 gives 1.
        if (search % 100 < 20) {
            index = getIndexForSearch(search % 100);
        } else {
            int tmp = search % 10;
            index = getIndexForSearch(tmp);
        }
        // The chosen pattern is formatted with the count itself, so each entry should hold an
        // integer placeholder.
        return String.format(results[index], search);
    }

    /**
     * массив в строку
     */
    public static String arrayToString(int[] arr) {
        String str = "";
        for (int i = 0; i < arr.length; i++) {
            str += arr[i] + ",";
        }
        // Removes the trailing comma left by the loop; an empty array gives an empty string, and
        // {1,2,3} gives "1,2,3".
        return str.isEmpty() ? str : str.substring(0, str.length() - 1);
    }

    /**
     * получить сегоднешнюу дату
     * @return дату
     */
    public static String getCurrentDate() {
        Calendar c = Calendar.getInstance();
        int day = c.get(Calendar.DATE);
        String strDay = day < 10 ? "0" + day : "" + day;
        // Calendar months start at 0, hence the +1. Day and month are zero-padded, so day 5 of
        // month index 2 gives "05.03." followed by the year.
        int month = c.get(Calendar.MONTH) + 1;
        String strMonth = month < 10 ? "0" + month : "" + month;
        int year = c.get(Calendar.YEAR);
        return strDay + "." + strMonth + "." + year;
    }

    /**
     * получить дату календаря строкой
     */
    public static String getDate(Calendar c) {
        int day = c.get(Calendar.DATE);
        String strDay = day < 10 ? "0" + day : "" + day;
        int month = c.get(Calendar.MONTH) + 1;
        String strMonth = month < 10 ? "0" + month : "" + month;
        int year = c.get(Calendar.YEAR);
        return strDay + "." + strMonth + "." + year;
    }

    /**
     * получить время строкой (при 0 - текущее)
     */
    public static String getTime(long milliseconds) {
        Calendar c = Calendar.getInstance();
        // Zero means now; any other value sets the calendar to that epoch time in the device's
        // default time zone.
        if (milliseconds != 0) c.setTimeInMillis(milliseconds);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        String strHour = hour < 10 ? "0" + hour : "" + hour;
        int minutes = c.get(Calendar.MINUTE);
        String strMinutes = minutes < 10 ? "0" + minutes : "" + minutes;
        // Hours come from the 24-hour field and both parts are zero-padded, so five past nine
        // gives 09:05 in the morning and 21:05 in the evening.
        return strHour + ":" + strMinutes;
    }

    /**
     * получить время календаря строкой
     */
    public static String getTime(Calendar c) {
        int hour = c.get(Calendar.HOUR_OF_DAY);
        String strHour = hour < 10 ? "0" + hour : "" + hour;
        int minutes = c.get(Calendar.MINUTE);
        String strMinutes = minutes < 10 ? "0" + minutes : "" + minutes;
        return strHour + ":" + strMinutes;
    }

    /**
     * получить тек время
     */
    public static long getCurrentTime() {
        Calendar c = Calendar.getInstance();
        return c.getTimeInMillis();
    }

    /**
     * множественное число при 1, 2, 5
     * @param items количество элементов
     * @param strings список строк
     * @return возвращаем то как задается)
     */
    public static String plurarToString(int items, String[] strings, boolean isNeedInt) {
        int index = 0;

        // Same plural selection as getSearchResults; with isNeedInt the chosen string is formatted
        // with items, otherwise it is returned as is.
        if (items % 100 < 20) {
            index = getIndexForSearch(items % 100);
        } else {
            int tmp = items % 10;
            index = getIndexForSearch(tmp);
        }
        String searchText = "";

        if (isNeedInt) {
            searchText = String.format(strings[index], items);
        } else {
            searchText = strings[index];
        }
        return searchText;
    }

    /**
     * скрыть списку полоску
     */
    public static void setList(ListView list, Context context, int height){
        // Makes the selector and divider transparent, so height becomes an empty gap between rows.
        list.setSelector(android.R.color.transparent);
        ColorDrawable divider = new ColorDrawable(context.getResources().getColor(android.R.color.transparent));
        list.setDivider(divider);
        list.setDividerHeight(height);
    }

    /**
     * Cached default display shared by getRotation and getSizes, fetched lazily from the current
     * SPActivity.
     */
    private static Display display = null;

    public static void orientationChanged() {
        // Clearing the cache makes the next size or rotation call fetch the display again.
        display = null;
    }

    public static boolean isLanscape() {
        // Reads the current configuration through ResValuesHelper, so it depends on that helper
        // finding Resources.
        return ResValuesHelper.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static double getRotation() {
        if (display == null)
            display = ((WindowManager) SPActivity.getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        double rt = 0;
        // Maps the surface rotation constant to degrees; an unknown value leaves 0.
        switch (display.getRotation()) {
            case Surface.ROTATION_0:
                rt = 0;
                break;
            case Surface.ROTATION_90:
                rt = 90;
                break;
            case Surface.ROTATION_180:
                rt = 180;
                break;
            case Surface.ROTATION_270:
                rt = 270;
                break;
        }

        return rt;
    }

    public static int[] getSizes() {
        // Index WIDTH holds the width and HEIGHT the height, both in pixels as reported by the
        // cached display.
        int sizes[] = new int[2];// 0-width,1 - height
        if (display == null)
            display = ((WindowManager) SPActivity.getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        sizes[WIDTH] = display.getWidth();
        sizes[HEIGHT] = display.getHeight();
        return sizes;
    }

    /**
     * получить ширину
     */
    public static int getWidth(){
        return getSizes()[WIDTH];
    }

    /**
     * получить высоту
     */
    public static int getHeight(){
        return getSizes()[HEIGHT];
    }

    /**
     * скрыть списку полоску
     */
    public static void setList(ListView list, Context context, int height, int draw) {
        list.setSelector(android.R.color.transparent);
        // Works like the other setList but uses the given drawable as the divider instead of a
        // transparent one.
        list.setDivider(context.getResources().getDrawable(draw));
        list.setDividerHeight(height);
    }

    /**
     * Скрытие клавиатуры
     */
    public static void hideSoftKeyboard(Activity activity) {
        try {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            // Uses the window token of the focused view. With no focused view this throws and the
            // exception is swallowed, so the keyboard stays as it was.
            inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception ex) {
        }
    }

    /**
     * Скрытие клавиатуры
     */
    public static void hideSoftKeyboard(Activity activity, View focus) {
        try {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            // Takes the token from the given view and hides with HIDE_NOT_ALWAYS, so a keyboard
            // that was shown forced stays up; failures are only printed.
            inputManager.hideSoftInputFromWindow(focus.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void openSoftKeyboard(Activity activity, View view){

        try {
            InputMethodManager imm = (InputMethodManager)activity.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // SHOW_IMPLICIT marks the request as implicit rather than user-initiated; any failure
            // is printed and ignored.
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
