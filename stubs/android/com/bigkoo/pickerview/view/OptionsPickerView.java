// Stand-in for Android-PickerView's OptionsPickerView; not the real library. show() opens one
// single-choice list dialog per level (items shown by toString()); picking in the last level that
// has items calls the listener with the three indexes.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.List;

public class OptionsPickerView<T> {
    private final Context context;
    private final OnOptionsSelectListener listener;
    private final String title;
    private List<T> options1;
    private List<List<T>> options2;
    private List<List<List<T>>> options3;
    private final int[] selected = new int[3];
    private AlertDialog dialog;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener, String title) {
        this.context = context;
        this.listener = listener;
        this.title = title;
    }

    public void setPicker(List<T> options1Items) {
        setPicker(options1Items, null, null);
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        options1 = options1Items;
        options2 = options2Items;
        options3 = options3Items;
    }

    public void setSelectOptions(int option1) {
        selected[0] = option1;
    }

    public void show() {
        show(null);
    }

    public void show(View v) {
        showLevel(0, options1, v);
    }

    public void dismiss() {
        if (dialog != null) dialog.dismiss();
    }

    private List<T> itemsOf(int level) {
        if (level == 1 && options2 != null && selected[0] < options2.size()) return options2.get(selected[0]);
        if (level == 2 && options3 != null && selected[0] < options3.size()) {
            List<List<T>> lists = options3.get(selected[0]);
            if (lists != null && selected[1] < lists.size()) return lists.get(selected[1]);
        }
        return null;
    }

    private void showLevel(int level, List<T> items, View v) {
        if (items == null || items.isEmpty()) {
            if (level > 0) listener.onOptionsSelect(selected[0], selected[1], selected[2], v);
            return;
        }
        CharSequence[] labels = new CharSequence[items.size()];
        // Labels come only from String.valueOf; the real picker shows getPickerViewText() for
        // items that implement IPickerViewData.
        for (int i = 0; i < labels.length; i++) labels[i] = String.valueOf(items.get(i));
        int checked = selected[level] < labels.length ? selected[level] : -1;
        dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setSingleChoiceItems(labels, checked, (d, which) -> {
                    d.dismiss();
                    selected[level] = which;
                    for (int i = level + 1; i < 3; i++) selected[i] = 0;
                    if (level < 2) showLevel(level + 1, itemsOf(level + 1), v);
                    else listener.onOptionsSelect(selected[0], selected[1], selected[2], v);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
