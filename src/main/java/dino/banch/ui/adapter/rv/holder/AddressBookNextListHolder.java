/*
 * Works the same way as the first address book list, but binds the next level's
 * AddressBookNextBean with its own layout and view ids. The name is shown, the checkbox is set
 * from isCheck, and each user toggle is reported with the bean's id, name and current adapter
 * position. No state is written back to the bean here.
 */
package dino.banch.ui.adapter.rv.holder;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import dino.banch.R;
import dino.banch.bean.AddressBookNextBean;
import dino.banch.ui.adapter.rv.basics.BaseViewHolder;
import dino.banch.ui.adapter.rv.basics.RecyclerViewItemListener;

public class AddressBookNextListHolder extends BaseViewHolder<AddressBookNextBean> {

    private final Context context ;
    private OnCheckBoxChangedListener onCheckBoxChangedListener;

    public AddressBookNextListHolder(Context context , RecyclerViewItemListener myAdapterListener, ViewGroup parent) {
        super(context, parent, R.layout.recycler_view_item_address_book_next_list, myAdapterListener);
        this.context = context;
    }

    @Override
    public void bindData(final AddressBookNextBean addressBookNextBean) {
        LinearLayout container = (LinearLayout) itemView.findViewById(R.id.item_address_book_next_list_ll_con);
        final CheckBox checkBox = (CheckBox) itemView.findViewById(R.id.item_address_book_next_list_check_box);
        TextView name = (TextView) itemView.findViewById(R.id.item_address_book_next_list_tv_name);
        name.setText(addressBookNextBean.name);
        // The previous bean's listener is removed first, so setting this bean's state reports nothing.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(addressBookNextBean.isCheck);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The position comes from getAdapterPosition at click time, so a row that has
                // moved reports its current place, or NO_POSITION (-1) once it has left the
                // adapter.
                onCheckBoxChangedListener.onCheckBoxCheckedChanged(isChecked, addressBookNextBean.id, addressBookNextBean.name, getAdapterPosition());
            }
        });
    }

    /**
     * Set this before rows are shown to the user, since the checkbox callback uses it without
     * checking for null.
     */
    public void setonCheckBoxChangedListener(OnCheckBoxChangedListener onCheckBoxChangedListener){
        this.onCheckBoxChangedListener = onCheckBoxChangedListener;
    }
    public interface OnCheckBoxChangedListener {
        void onCheckBoxCheckedChanged(boolean checked, String id, String name, int position);
    }
}
