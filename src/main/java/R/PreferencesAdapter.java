/*
 * Shows preference keys as colored buttons, one for each key whose label from
 * IdentifierLabels.tagLabel is non-null and non-empty. The PreferenceIdentifier given at
 * construction sets one color for every button. When the adapter is selectable, a tap reports the
 * row's position and key to the listener set through setClickListener. updatePreferences replaces
 * the keys and redraws the whole list.
 */
package R;

import app.labels.IdentifierLabels;
import app.util.Logger;

import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.example.myapp.ColorStringIds;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.PreferenceIdentifier;
import com.example.myapp.LayoutIds2;
import com.example.myapp.MyApplication;
import com.example.myapp.ResourceIds;
import com.example.myapp.Shared.CustomBackgroundButton;

import java.util.ArrayList;

public class PreferencesAdapter
    extends RecyclerView.Adapter {

  private final ArrayList preferences;
  private PreferenceClickListener clickListener;
  private final PreferenceIdentifier preferenceIdentifier;
  private final boolean selectable;

  public PreferencesAdapter(
      PreferenceIdentifier preferenceIdentifier,
      String[] preferencesKeys,
      boolean selectable) {

    preferences = new ArrayList();

    // preferencesKeys must be non-null, since its length is read here and in the loop.
    Logger.log(
        "UserProfileRedesignedPreferencesAdapter",
        "userPreferencesDebug:     UserProfileRedesignedPreferencesAdapter - onBindViewHolder() -  _preferenceIdentifier = "
            + preferenceIdentifier
            + " ; preferencesKeys.size = "
            + preferencesKeys.length);

    this.preferenceIdentifier = preferenceIdentifier;

    preferences.clear();

    this.selectable = selectable;

    // Keys whose label is null or empty are dropped, so positions count only kept keys: with three
    // keys where the second has an empty label, the third shows at position 1.
    for (int index = 0;
        index < preferencesKeys.length;
        index++) {

      if (IdentifierLabels.tagLabel(preferencesKeys[index]) != null
          && !IdentifierLabels.tagLabel(preferencesKeys[index]).isEmpty()) {

        this.preferences.add(preferencesKeys[index]);
      }
    }
  }

  public void bindPreference(
      ButtonViewHolder buttonViewHolder,
      int position) {

    int preferenceColor = 0;
    int pressedBackgroundColor = 0;

    // Picks the one color passed twice to setColors for every row; the switch throws if
    // preferenceIdentifier is null, and a value not listed leaves the color at 0.
    switch (preferenceIdentifier) {
      case LIKE:

        preferenceColor =
            ContextCompat.getColor(
                MyApplication.getInstance(),
                ColorStringIds.preferenceLike);
        break;

      case MAYBE:

        preferenceColor =
            ContextCompat.getColor(
                MyApplication.getInstance(),
                ColorStringIds.preferenceMaybe);
        break;

      case DISLIKE:

        preferenceColor =
            ContextCompat.getColor(
                MyApplication.getInstance(),
                ColorStringIds.preferenceDislike);
        break;

      case UNASSIGNED:

        preferenceColor =
            ContextCompat.getColor(
                MyApplication.getInstance(),
                ColorStringIds.preferenceUnassigned);
        break;
    }

    int pressedTextColor = 0;

    // Without selectable, no click handler is attached here and both pressed colors passed to
    // setColors stay 0.
    if (selectable) {
      pressedTextColor =
          ContextCompat.getColor(
              MyApplication.getInstance(),
              ColorStringIds.preferenceSelectedText);

      buttonViewHolder.button.setOnClickListener(
          v -> {
            // The listener is read at click time, so one set after binding still receives clicks;
            // with none set, the tap gives no haptic feedback either.
            if (clickListener != null) {

              // position is the value captured at bind time, and the key is read from preferences
              // at click time.
              clickListener.onPreferenceClick(
                  position, (String) preferences.get(position));

              v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            }
          });

      pressedBackgroundColor = preferenceColor;
    }

    buttonViewHolder.button.setColors(
        preferenceColor,
        pressedBackgroundColor,
        preferenceColor,
        pressedTextColor);

    Logger.log(
        "UserProfileRedesignedPreferencesAdapter",
        "userPreferencesDebug:     UserProfileRedesignedPreferencesAdapter - onBindViewHolder() - preference = "
            + preferences.get(position));

    // The label was non-empty when the key was kept, and it is looked up again here.
    buttonViewHolder.button.setText(
        IdentifierLabels.tagLabel((String) preferences.get(position)));
  }

  @Override
  public ButtonViewHolder onCreateViewHolder(
      ViewGroup viewGroup, int viewType) {

    View view =
        LayoutInflater.from(viewGroup.getContext())
            .inflate(
                LayoutIds2.preferenceItem,
                viewGroup,
                false);

    return new ButtonViewHolder(view);
  }

  public void setClickListener(
      PreferenceClickListener clickListener) {

    this.clickListener = clickListener;
  }

  /**
   * Applies the constructor's label filter to the new keys and refreshes every row;
   * preferencesKeys must be non-null.
   */
  public void updatePreferences(String[] preferencesKeys) {
    preferences.clear();

    for (int index = 0;
        index < preferencesKeys.length;
        index++) {

      if (IdentifierLabels.tagLabel(preferencesKeys[index]) != null
          && !IdentifierLabels.tagLabel(preferencesKeys[index]).isEmpty()) {

        this.preferences.add(preferencesKeys[index]);
      }
    }

    notifyDataSetChanged();
  }

  @Override
  public int getItemCount() {
    return preferences.size();
  }

  @Override
  public void onBindViewHolder(
      RecyclerView.ViewHolder viewHolder,
      int position) {

    // The cast holds because onCreateViewHolder only returns ButtonViewHolder.
    bindPreference((ButtonViewHolder) viewHolder, position);
  }

  public interface PreferenceClickListener {

    void onPreferenceClick(int position, String preference);
  }

  public static class ButtonViewHolder
      extends RecyclerView.ViewHolder {

    private final CustomBackgroundButton button;

    public ButtonViewHolder(View itemView) {
      super(itemView);

      button = itemView.findViewById(ResourceIds.preferenceButton);
      // Starts empty; bindPreference sets the label.
      button.setText(null);
    }
  }
}
