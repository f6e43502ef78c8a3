/*
 * Binds item rows in which a checkbox tinted with the item's category color shows checked state,
 * and the name shows the count when it is nonzero. The plus and minus buttons change the item's
 * count, checked flag and total price directly in `content`. They also keep the static
 * AddListActivity.chekedItems counter in step and show or hide three of its action buttons. Totals
 * are computed with BigDecimal and depend on the item's priceType. notifyDataSetChanged then
 * redraws the rows.
 */
package com.garretia.quickshop.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garretia.quickshop.R;
import com.garretia.quickshop.activity.AddListActivity;
import com.garretia.quickshop.app.App;
import com.garretia.quickshop.model.ItemModel;

import java.math.BigDecimal;
import java.util.ArrayList;

public class AddListActivityAdapter extends ArrayAdapter<ItemModel> {

    int layoutResourceId;
    private ArrayList<ItemModel> content;

    private Context context;
    private LayoutInflater inflater;

    /**
     * These view fields are reassigned on every getView call.
     */
    ImageButton minusBtn, plusBtn;
    CheckBox nameChBox;
    TextView name;

    public AddListActivityAdapter(Context context, int layoutResourceId, ArrayList<ItemModel> content) {

        super(context, layoutResourceId, content);

        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.content = content;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {

        // Recycled rows are reused; only a missing view is inflated.
        if (v == null) {
            v = inflater.inflate(layoutResourceId, parent, false);
        }

        nameChBox = (CheckBox) v.findViewById(R.id.nameChBox);

        name = (TextView) v.findViewById(R.id.name);
        minusBtn = (ImageButton) v.findViewById(R.id.minusBtn);
        plusBtn = (ImageButton) v.findViewById(R.id.plusBtn);

        int category = content.get(position).getCategoryId();
        // The item's category must be in App.categoriesMap, or this line throws on null.
        int color = App.categoriesMap.get(category).getColor();
        nameChBox.setBackgroundColor(color);

        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        // A channel sum above 600 (out of 765) selects the black check drawable for light
        // backgrounds. For example, light gray 220,220,220 sums to 660 and gets black, while
        // yellow 255,255,0 sums to 510 and keeps the default.
        if (red + green + blue > 600) {
            nameChBox.setButtonDrawable(R.drawable.check_selector_black);
        } else {
            nameChBox.setButtonDrawable(R.drawable.check_selector);
        }

        // The count is truncated to int for display, so 2.5 shows as "(2)".
        final int count = (int) content.get(position).getCount();
        final boolean check = content.get(position).isChecked();

        if (count == 0) {

            name.setText(content.get(position).getName());

        } else {

            name.setText(content.get(position).getName() + "(" + count + ")");

        }

        if (check) {

            nameChBox.setChecked(true);
        } else {

            nameChBox.setChecked(false);
        }

        plusBtn.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {

                int counter = (int) content.get(position).getCount();
                counter++;

                // Plus on a checked item raises its count and recomputes the total. On an
                // unchecked item, it only checks the item and increments chekedItems, leaving the
                // count as it was.
                if (content.get(position).isChecked()) {

                    content.get(position).setCount(counter);

                    double price = content.get(position).getPrice();
                    int priceType = content.get(position).getPriceType();

                    // The count is scaled to 3 decimals and the price to 2, both rounding half up,
                    // before the price type decides the total.
                    BigDecimal count = (new BigDecimal(String.valueOf(counter))).setScale(3, BigDecimal.ROUND_HALF_UP);
                    BigDecimal prise = (new BigDecimal(String.valueOf(price))).setScale(2, BigDecimal.ROUND_HALF_UP);

                    switch (priceType) {

                        // For price type 1, the total equals the unit price whenever the count is
                        // nonzero, and 0 otherwise.
                        case 1:

                            if (count.signum() != 0) {

                                content.get(position).setTotalPrice(price);
                            } else {
                                content.get(position).setTotalPrice(0);
                            }

                            break;

                        default:

                            if (count.signum() != 0 && prise.signum() != 0) {

                                // Otherwise the total is count times price, rounded up to 2
                                // decimals. For example, count 3 and price 1.99 give 5.97, and a
                                // price of 0.333 is first scaled to 0.33, giving 0.99. A zero
                                // count or price gives 0.
                                BigDecimal total = count.multiply(prise).setScale(2, BigDecimal.ROUND_UP);

                                content.get(position).setTotalPrice(Double.valueOf(total.toString()));

                            } else {
                                content.get(position).setTotalPrice(0);
                            }

                            break;

                    }

                } else {

                    nameChBox.setChecked(true);
                    content.get(position).setChecked(true);
                    AddListActivity.chekedItems++;

                }

                // The three action buttons are visible only while at least one item is checked.
                if (AddListActivity.chekedItems > 0) {
                    AddListActivity.deleteBtn.setVisibility(View.VISIBLE);
                    AddListActivity.addOldBtn.setVisibility(View.VISIBLE);
                    AddListActivity.changeCatBtn.setVisibility(View.VISIBLE);
                } else {
                    AddListActivity.deleteBtn.setVisibility(View.GONE);
                    AddListActivity.addOldBtn.setVisibility(View.GONE);
                    AddListActivity.changeCatBtn.setVisibility(View.GONE);
                }

                notifyDataSetChanged();
            }
        });

        minusBtn.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {

                int counter = (int) content.get(position).getCount();

                // The count never goes below zero; at 0, only the unchecking below applies.
                if (counter > 0) {
                    content.get(position).setCount(counter - 1);

                    double price = content.get(position).getPrice();
                    int priceType = content.get(position).getPriceType();

                    BigDecimal count = (new BigDecimal(String.valueOf(counter - 1))).setScale(3, BigDecimal.ROUND_HALF_UP);
                    BigDecimal prise = (new BigDecimal(String.valueOf(price))).setScale(2, BigDecimal.ROUND_HALF_UP);

                    switch (priceType) {

                        case 1:

                            if (count.signum() != 0) {

                                content.get(position).setTotalPrice(price);
                            } else {
                                content.get(position).setTotalPrice(0);
                            }

                            break;

                        default:

                            if (count.signum() != 0 && prise.signum() != 0) {

                                BigDecimal total = count.multiply(prise).setScale(2, BigDecimal.ROUND_UP);

                                content.get(position).setTotalPrice(Double.valueOf(total.toString()));

                            } else {
                                content.get(position).setTotalPrice(0);
                            }

                            break;

                    }
                }
                // Reaching a count of 0, or pressing minus at 0, unchecks the item. chekedItems is
                // decremented only if the item was checked, so the counter matches the checked
                // flags. For example, a checked item with count 1 ends at count 0, unchecked, and
                // chekedItems drops by one.
                if (counter - 1 <= 0) {

                    if (content.get(position).isChecked()) {

                        AddListActivity.chekedItems--;
                    }

                    nameChBox.setChecked(false);
                    content.get(position).setChecked(false);
                }

                if (AddListActivity.chekedItems > 0) {
                    AddListActivity.deleteBtn.setVisibility(View.VISIBLE);
                    AddListActivity.addOldBtn.setVisibility(View.VISIBLE);
                    AddListActivity.changeCatBtn.setVisibility(View.VISIBLE);
                } else {
                    AddListActivity.deleteBtn.setVisibility(View.GONE);
                    AddListActivity.addOldBtn.setVisibility(View.GONE);
                    AddListActivity.changeCatBtn.setVisibility(View.GONE);
                }

                notifyDataSetChanged();
            }
        });

        return v;
    }
}
