/*
 * Gathers every image reference a Post carries into one list of ImageBox entries. Entries come in
 * a fixed order: the post's photos, then its thumbs, then the author's avatar, then images found
 * by parsing the post's HTML content with Jodd Jerry. Elements with class st-photo, and then
 * elements with class avatar, each supply their src attribute as a box's medium image. A post with
 * no content yields an empty list even if it has photos or an avatar.
 */
package com.talderex.daily.image;

import com.talderex.daily.api.model.ImageBox;
import com.talderex.daily.api.model.Post;
import com.mcxiaoke.next.utils.LogUtils;
import com.mcxiaoke.next.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import jodd.jerry.Jerry;
import jodd.jerry.JerryNodeFunction;
import jodd.lagarto.dom.Node;

public final class ImageExtractor {

    private static final boolean DEBUG = false;
    private static final String TAG = ImageExtractor.class.getSimpleName();

    public static List<ImageBox> extract(final Post post) {
        final List<ImageBox> images = new ArrayList<ImageBox>();
        if (post == null || StringUtils.isEmpty(post.content)) {
            return images;
        }
        if (post.photos != null) {
            images.addAll(post.photos);
        }
        if (post.thumbs != null) {
            images.addAll(post.thumbs);
        }
        // The avatar gets the fixed tag author_avatar, unlike content images, whose tags are built
        // from their URL.
        if (post.author != null && StringUtils.isNotEmpty(post.author.avatar)) {
            ImageBox.Image avatar = new ImageBox.Image();
            avatar.url = post.author.avatar;
            ImageBox box = new ImageBox();
            box.medium = avatar;
            box.tag = "author_avatar";
            images.add(box);
        }
        Jerry doc = Jerry.jerry(post.content);
        Jerry st = doc.$(".st-photo");
        st.each(new JerryNodeFunction() {
            @Override
            public boolean onNode(Node node, int position) {
                // Elements that match the selector but lack src are skipped; returning true keeps
                // the iteration going over the remaining nodes.
                String src = node.getAttribute("src");
                if (src == null) {
                    return true;
                }
                // The tag uses the URL's String hash, which may be negative, giving for example
                // img_st_-1234; the same src appearing twice produces two boxes with identical
                // tags, since nothing removes duplicates.
                String tag = "img_st_" + src.hashCode();
                LogUtils.v(TAG, "extract() src=" + src);
                ImageBox.Image photo = new ImageBox.Image();
                photo.url = src;
                ImageBox box = new ImageBox();
                box.tag = tag;
                box.medium = photo;
                images.add(box);
                return true;
            }
        });
        // Avatars embedded in the content use the img_sa_ prefix, so an element that carries both
        // classes is added twice, once under each prefix.
        Jerry sa = doc.$(".avatar");
        sa.each(new JerryNodeFunction() {
            @Override
            public boolean onNode(Node node, int index) {
                String src = node.getAttribute("src");
                if (src == null) {
                    return true;
                }
                String tag = "img_sa_" + src.hashCode();
                LogUtils.v(TAG, "extract() st-avatar src=" + src);
                ImageBox.Image photo = new ImageBox.Image();
                photo.url = src;
                ImageBox box = new ImageBox();
                box.tag = tag;
                box.medium = photo;
                images.add(box);
                return true;
            }
        });
        return images;
    }
}
