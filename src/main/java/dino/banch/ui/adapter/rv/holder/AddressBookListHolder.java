/*
 * Binds an address book entry to a row that shows its name and a checkbox, and reports each user
 * toggle to the listener set through setonCheckBoxChangedListener. The checkbox starts from the
 * bean's isCheck flag. The holder never writes the new state back into the bean, so any update of
 * isCheck has to happen outside this class.
 */
package dino.banch.ui.adapter.rv.holder;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import dino.banch.R;
import dino.banch.bean.AddressBookBean;
import dino.banch.ui.adapter.rv.basics.BaseViewHolder;
import dino.banch.ui.adapter.rv.basics.RecyclerViewItemListener;

public class AddressBookListHolder extends BaseViewHolder<AddressBookBean> {

    private final Context context;
    private OnCheckBoxChangedListener onCheckBoxChangedListener;

    public AddressBookListHolder(Context context, RecyclerViewItemListener myAdapterListener, ViewGroup parent) {
        super(context, parent, R.layout.recycler_view_item_address_book_list, myAdapterListener);
        this.context = context;
    }

    @Override
    public void bindData(final AddressBookBean addressBookBean) {
        LinearLayout container = (LinearLayout) itemView.findViewById(R.id.item_address_book_list_ll_con);
        final CheckBox checkBox = (CheckBox) itemView.findViewById(R.id.item_address_book_list_check_box);
        TextView name = (TextView) itemView.findViewById(R.id.item_address_book_list_tv_name);
        name.setText(addressBookBean.name);
        // The previous bean's listener is removed first, so setting this bean's state reports nothing.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(addressBookBean.isCheck);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The position is read when the box is clicked, not when the row was bound, so it
                // follows moves in the adapter; RecyclerView gives NO_POSITION (-1) once the
                // holder has left the adapter.
                onCheckBoxChangedListener.onCheckBoxCheckedChanged(isChecked, addressBookBean.id, addressBookBean.name, getAdapterPosition());
            }
        });
    }

    /**
     * Must be called before the user can tap a checkbox, because the change callback calls this
     * listener without a null check.
     */
    public void setonCheckBoxChangedListener(OnCheckBoxChangedListener onCheckBoxChangedListener){
        this.onCheckBoxChangedListener = onCheckBoxChangedListener;
    }
    public interface OnCheckBoxChangedListener {
        void onCheckBoxCheckedChanged(boolean checked, String id, String name, int position);
    }
}
