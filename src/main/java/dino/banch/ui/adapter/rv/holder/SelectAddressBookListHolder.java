/*
 * Binds a selectable address book entry using the same row layout as AddressBookListHolder, plus
 * an arrow shown or hidden by showArray. The checkbox starts from isCheck. Each user toggle
 * reports the bean's id, pkDept, name and current adapter position to the listener set through
 * setonCheckBoxChangedListener.
 */
package dino.banch.ui.adapter.rv.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import dino.banch.R;
import dino.banch.bean.SelectAddressBookBean;
import dino.banch.ui.adapter.rv.basics.BaseViewHolder;
import dino.banch.ui.adapter.rv.basics.RecyclerViewItemListener;

public class SelectAddressBookListHolder extends BaseViewHolder<SelectAddressBookBean> {

    private final Context context;
    private OnCheckBoxChangedListener onCheckBoxChangedListener;
    /**
     * Public, and reassigned on every bind to this row's checkbox, so outside code reaches the
     * checkbox of the bean last bound here.
     */
    public CheckBox mCheckBox;

    public SelectAddressBookListHolder(Context context, RecyclerViewItemListener myAdapterListener, ViewGroup parent) {
        super(context, parent, R.layout.recycler_view_item_address_book_list, myAdapterListener);
        this.context = context;
    }

    @Override
    public void bindData(final SelectAddressBookBean addressBookBean) {
        LinearLayout container = (LinearLayout) itemView.findViewById(R.id.item_address_book_list_ll_con);
         mCheckBox = (CheckBox) itemView.findViewById(R.id.item_address_book_list_check_box);
        TextView name = (TextView) itemView.findViewById(R.id.item_address_book_list_tv_name);
        // The arrow's visibility is set in both branches below, so a recycled row never keeps the
        // previous bean's arrow state.
        TextView arr = (TextView) itemView.findViewById(R.id.item_address_book_list_tv_arr);
        // Depts show the arrow, users hide it.
        if (!addressBookBean.showArray) {
            arr.setVisibility(View.GONE);
        } else {
            arr.setVisibility(View.VISIBLE);
        }
        name.setText(addressBookBean.name);
        // The previous bean's listener is removed first, so setting this bean's state reports nothing.
        mCheckBox.setOnCheckedChangeListener(null);
        mCheckBox.setChecked(addressBookBean.isCheck);
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The position is read at click time, so it reflects moves in the adapter and is
                // NO_POSITION (-1) once the row is gone.
                onCheckBoxChangedListener.onCheckBoxCheckedChanged(isChecked, addressBookBean.id, addressBookBean.pkDept, addressBookBean.name, getAdapterPosition());
            }
        });
    }

    /**
     * Set this before the user can toggle a box, because the callback calls it without a null
     * check.
     */
    public void setonCheckBoxChangedListener(OnCheckBoxChangedListener onCheckBoxChangedListener){
        this.onCheckBoxChangedListener = onCheckBoxChangedListener;
    }
    public interface OnCheckBoxChangedListener {
        void onCheckBoxCheckedChanged(boolean checked, String id, String pkDept, String name, int position);
    }
}
