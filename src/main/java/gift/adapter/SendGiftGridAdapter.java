/*
 * Shows Pet entries as grid cells with an icon, a name and a price, and remembers one selected
 * entry that the caller sets and reads back. Each bind highlights the cell whose pet equals the
 * selection by setting the selected state of its background. Icons load through PetResManager with
 * options that fall back to a default icon on failure.
 */
package gift.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;

import com.torvedor.music.R;

import common.ui.BaseListAdapter;

import pet.model.Pet;
import pet.util.PetResManager;

import java.util.ArrayList;

public class SendGiftGridAdapter extends BaseListAdapter {

	private static class SendGiftHolder {
		public RecyclingImageView icon;
		public TextView nameText;
		public TextView priceText;
		public View background;

		public SendGiftHolder(View view) {
			this.background = view.findViewById(R.id.send_gift_bg);
			this.icon = (RecyclingImageView) view.findViewById(R.id.send_gift_icon);
			this.nameText = (TextView) view.findViewById(R.id.send_gift_name);
			this.priceText = (TextView) view.findViewById(R.id.send_gift_price);
		}
	}

	private Pet selectedGift;
	/**
	 * Given as 20 in dp and converted to pixels in the constructor, so after construction it holds
	 * pixels; for example, 20 dp becomes 60 px at density 3.
	 */
	private int padding = 20;
	private ImageOptions imageOptions;

	public SendGiftGridAdapter(Context context) {
		super(context, new ArrayList());
		ImageOptions.Builder builder = new ImageOptions.Builder();
		builder.isRounded(false);
		builder.showImageOnFail(R.drawable.icon_pet_give_default);
		imageOptions = builder.build();
		padding = ViewHelper.dp2px(AppUtils.getContext(), padding);
	}


	/**
	 * Passing the pet that is already selected clears the selection, so two calls with the same
	 * pet toggle it off, and null clears it too. This method does not refresh the grid, so the
	 * caller must do so for the highlight to move.
	 */
	public void setSelectedGift(Pet gift) {
		if (gift != null && gift.equals(selectedGift)) {
			selectedGift = null;
		} else {
			selectedGift = gift;
		}
	}
	
	public Pet getSelectedGift() {
		return selectedGift;
	}

	@Override
	public View getView(Object item, int position, View convertView, ViewGroup parent) {
		SendGiftHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_send_gift_grid, null);
			holder = new SendGiftHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (SendGiftHolder) convertView.getTag();
		}

		bindItem(holder, (Pet) item);
		return convertView;
	}

	private void bindItem(SendGiftHolder holder, Pet gift) {
		// A null entry leaves the cell as it was last bound.
		if (gift == null) {
			return;
		}
		// The default image is set before the URL load starts, so a recycled cell does not show
		// the previous pet's icon while the new one loads.
		holder.icon.setImageResource(R.drawable.icon_pet_give_default);
		holder.icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		PetResManager.loadUrlImage(holder.icon, gift.getResUrl(), imageOptions);
		holder.nameText.setText(gift.getPetName());
		holder.priceText.setText(String.valueOf(gift.getPetPrice()));

		// The highlight comes from equals on the stored selection, so it is recomputed on every
		// bind and follows the cell to whichever position holds that pet.
		holder.background.setSelected(gift.equals(selectedGift));
		holder.background.setPadding(padding, padding, padding, padding);
	}

}
