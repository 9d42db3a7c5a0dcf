/*
 * Callbacks for gallery image events: items added, deleted or selected, load, visibility and order
 * changes by position, and whether the gallery is empty.
 */
package app.userprofile;

import com.example.myapp.DataServices.DataModel.userProfile.UserProfileImage;

public interface ProfileImageListener
{
    void onImageAdded(UserProfileImage item);

    void onImageDeleted(UserProfileImage item);

    void onImageLoaded(int position, boolean isLoaded);

    void onImageVisibilityChanged(int indexChanged, boolean isVisible);

    void onImageSelected(UserProfileImage item);

    void onImageOrderChanged(int position, boolean isChanged);

    void onGalleryStateChanged(boolean isEmpty);
}
