/*
 * Holds static lookup constants for room images: a preview folder path and a map from room-type
 * keys to drawable ids, filled by an instance initializer in an anonymous HashMap subclass, which
 * leaves the public map mutable.
 */
package co.galbelor.app;

import java.io.File;
import java.util.HashMap;

public class RoomImageConfig {

  // Relative path inside the app files dir where image previews are stored
  public static final String IMAGE_PREVIEW_PATH = "tmp" + File.separator + "imagePreview";
  // Room type key to its icon drawable
  public static final HashMap<String, Integer> ROOM_TYPE_ICONS = new HashMap<String, Integer>(){
    {
      put("bedroom", R.drawable.ic_button_bedroom);
      put("bathroom", R.drawable.ic_button_bathroom);
      put("entrance", R.drawable.ic_entrance);
      put("kitchen", R.drawable.ic_button_kitchen);
      put("living_room", R.drawable.ic_button_living_room);
      put("corridor", R.drawable.ic_button_corridor);
      put("terrace", R.drawable.ic_terrace);
      put("garden", R.drawable.ic_button_garden);
      put("balcony", R.drawable.ic_balcony);
      put("office", R.drawable.ic_office);
      put("garage", R.drawable.ic_button_garage);
      put("closet", R.drawable.ic_closet);
      put("laundry_room", R.drawable.ic_laundry_room);
      put("walkin_wardrobe", R.drawable.ic_button_wardrobe);
      put("facade", R.drawable.ic_facade);
      // A key not listed gives null from get; the "other" entry is not applied by default.
      put("other", R.drawable.ic_button_other);
    }
  };



}
