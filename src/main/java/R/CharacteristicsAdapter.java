/*
 * Backs a RecyclerView list of text rows whose strings come from CharacteristicsRepository. A
 * caller picks the list with loadByType (an integer code) or loadByIdentifier (an enum). Either
 * load also sets the click listener and can refresh the whole list. The RecyclerView then sizes
 * the list through getItemCount and fills each row through onBindViewHolder, which calls bindText.
 * A click reports the row view and its position to the listener until clearListener removes it.
 */
package R;

import crypto.prefs.CharacteristicsRepository;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.myapp.DataServices.DataModel.NumericIdentifier.UserCharacteristicsIdentifier;
import com.example.myapp.LayoutIds2;
import com.example.myapp.ResourceIds;

import java.util.ArrayList;

public class CharacteristicsAdapter
    extends RecyclerView.Adapter {

  /**
   * Read at bind time to decide whether to attach a click handler, and read again at click time,
   * so clearListener also silences handlers that are already attached.
   */
  private ItemClickListener clickListener;
  /**
   * Null until a load or clearItems runs; getItemCount treats null as an empty list and bindText
   * skips binding. Elements are cast to CharSequence when bound.
   */
  private ArrayList items;
  /**
   * Returned by getItemViewType for every position; both load methods reset it to 0.
   */
  private int viewType = 0;

  public void clearListener() {
    clickListener = null;
  }

  public void bindText(
      TextViewHolder viewHolder, int position) {

    // Guards against a null list and a position past its end, in which case the row keeps whatever
    // text and handler it had before.
    if (items != null && position < items.size()) {
      viewHolder.textView.setText((CharSequence) items.get(position));

      if (clickListener != null) {
        // The lambda captures position as bound, so a click reports that value, not a position
        // recomputed at click time.
        viewHolder.itemView.setOnClickListener(
            v -> {
              // Checked again because clearListener may have run after this handler was attached.
              if (clickListener != null)
                clickListener.onItemClick(v, position);
            });
      }
    }
  }

  @Override
  public TextViewHolder onCreateViewHolder(
      ViewGroup viewGroup, int viewType) {

    View view;
    // Chooses the layout from the view type of position 0, which is the viewType field; with the 0
    // set by both load methods, characteristicItem is inflated.
    if (getItemViewType(0) == 1) {

      view =
          LayoutInflater.from(viewGroup.getContext())
              .inflate(
                  LayoutIds2.characteristicItemAlternate,
                  viewGroup,
                  false);
    } else {

      view =
          LayoutInflater.from(viewGroup.getContext())
              .inflate(
                  LayoutIds2.characteristicItem,
                  viewGroup,
                  false);
    }

    return new TextViewHolder(view);
  }

  /**
   * Leaves items as a non-null empty list but sends no change notification, so the caller must
   * refresh the RecyclerView.
   */
  public void clearItems() {
    if (items == null) {
      items = new ArrayList();
    }

    items.clear();
  }

  /**
   * Accepts the codes 1 to 5, 7 to 11 and 22. Any other code keeps the previous items and sends no
   * notification. Otherwise a notification is sent only when notifyDataSetChanged is true.
   */
  public void loadByType(
      int characteristicType,
      ItemClickListener clickListener_,
      boolean notifyDataSetChanged) {

    // The view type and listener are replaced before the switch, so a code outside the accepted
    // set still swaps in the new listener while keeping the old items.
    viewType = 0;
    clickListener = clickListener_;

    switch (characteristicType) {
      case 1:

        items =
            CharacteristicsRepository.getInstance()
                .getRelationshipOptions(true);
        break;

      case 2:

        items =
            CharacteristicsRepository.getInstance()
                .getSizeOptions(true);
        break;

      case 3:

        items =
            CharacteristicsRepository.getInstance()
                .getFigureOptions(true);
        break;

      case 4:

        items =
            CharacteristicsRepository.getInstance()
                .getGenderOptions();
        break;

      case 5:

        items =
            CharacteristicsRepository.getInstance()
                .getSearchGenderOptions();
        break;

      case 22:

        items =
            CharacteristicsRepository.getInstance()
                .getOtherOptions();
        break;

      case 7:

        items =
            CharacteristicsRepository.getInstance()
                .getIntentionOptions(true);
        break;

      case 8:

        items =
            CharacteristicsRepository.getInstance()
                .getProfessionOptions(true);
        break;

      case 9:

        items =
            CharacteristicsRepository.getInstance()
                .getSportActivityOptions(true);
        break;

      case 10:

        items =
            CharacteristicsRepository.getInstance()
                .getLivingSituationOptions(true);
        break;

      case 11:

        items =
            CharacteristicsRepository.getInstance()
                .getChildCountOptions(true);
        break;

      default:
        return;
    }

    // With false the RecyclerView is not told the items changed until the caller notifies it.
    if (notifyDataSetChanged) {
      notifyDataSetChanged();
    }
  }

  public void loadByIdentifier(
      UserCharacteristicsIdentifier
          characteristicIdentifier,
      ItemClickListener clickListener_,
      boolean notifyDataSetChanged) {

    viewType = 0;
    clickListener = clickListener_;

    switch (characteristicIdentifier) {
      case Gender:

        items =
            CharacteristicsRepository.getInstance()
                .getGenderOptions();
        break;

      case SearchGender:

        items =
            CharacteristicsRepository.getInstance()
                .getSearchGenderOptions();
        break;

      case Profession:

        items =
            CharacteristicsRepository.getInstance()
                .getProfessionOptions(true);
        break;

      case SportActivity:

        items =
            CharacteristicsRepository.getInstance()
                .getSportActivityOptions(true);
        break;

      case ChildCount:

        items =
            CharacteristicsRepository.getInstance()
                .getChildCountOptions(true);
        break;

      case LivingSituation:

        items =
            CharacteristicsRepository.getInstance()
                .getLivingSituationOptions(true);
        break;

      case Size:

        items =
            CharacteristicsRepository.getInstance()
                .getSizeOptions(true);
        break;

      case Figure:

        items =
            CharacteristicsRepository.getInstance()
                .getFigureOptions(true);
        break;

      case Intention:

        items =
            CharacteristicsRepository.getInstance()
                .getIntentionOptions(true);
        break;

      case Relationship:

        items =
            CharacteristicsRepository.getInstance()
                .getRelationshipOptions(true);
        break;

      default:
        // Unlike loadByType, an unmatched identifier empties the adapter: items becomes null, so
        // getItemCount returns 0.
        items = null;
    }

    if (notifyDataSetChanged) {
      notifyDataSetChanged();
    }
  }

  @Override
  public int getItemCount() {
    return (items != null) ? items.size() : 0;
  }

  @Override
  public int getItemViewType(int position) {
    // Position is ignored; every row shares the one view type.
    int viewType = this.viewType;

    return viewType;
  }

  @Override
  public void onBindViewHolder(
      RecyclerView.ViewHolder viewHolder,
      int position) {

    // The cast holds because onCreateViewHolder only returns TextViewHolder instances.
    bindText((TextViewHolder) viewHolder, position);
  }

  public interface ItemClickListener {

    void onItemClick(View view, int position);
  }

  public static class TextViewHolder
      extends RecyclerView.ViewHolder {

    public TextView textView;

    public TextViewHolder(View v) {
      super(v);

      // Looked up once per inflated view; the inflated layout must contain this id or textView is
      // null.
      textView = v.findViewById(ResourceIds.characteristicText);
    }
  }
}
