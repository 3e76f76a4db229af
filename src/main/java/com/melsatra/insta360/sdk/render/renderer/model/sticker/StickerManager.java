/*
 * Adds and removes sticker models on a RenderModel by tag. Each change is queued through
 * internalOfferTask, so this class touches the model and the tag list only inside those tasks. It
 * keeps the tags it added so all stickers can be removed at once.
 */
package com.melsatra.insta360.sdk.render.renderer.model.sticker;

import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;

import java.util.ArrayList;
import java.util.List;

import k.a.c;

public class StickerManager {

	RenderModel renderModel;
	/**
	 * Static, so one viewport size is shared by every StickerManager.
	 */
	public static int sViewPortWidth;
	public static int sViewPortHeight;
	/**
	 * Tags added through this manager; as a list, a tag added twice is recorded twice.
	 */
	List<String> stickerTags = new ArrayList<>();

	public StickerManager(RenderModel renderModel) {
		this.renderModel = renderModel;
	}

	public void addSticker(final String tag, final ISticker sticker) {
		renderModel.internalOfferTask(null, new Runnable() {

			@Override
			public void run() {
				// The sticker sets up its model and then its material before it is attached under
				// its tag.
				sticker.initModel(renderModel);
				sticker.initMaterial();
				renderModel.addChildByTag(tag, (c) sticker);
				stickerTags.add(tag);
			}
		});
	}

	public void removeAllStickers() {
		renderModel.internalOfferTask(null, new Runnable() {
			@Override
			public void run() {
				// Removes only the children this manager recorded, then empties the list.
				for (String stickerTag : stickerTags) {
					renderModel.removeChild(stickerTag);
				}
				stickerTags.clear();
			}
		});
	}

	public void removeSticker(final String tag) {
		renderModel.internalOfferTask(null, new Runnable() {

			@Override
			public void run() {
				renderModel.removeChild(tag);
				// List.remove(Object) drops only the first matching entry, so a tag added twice
				// leaves one entry behind.
				stickerTags.remove(tag);
			}
		});
	}
}
