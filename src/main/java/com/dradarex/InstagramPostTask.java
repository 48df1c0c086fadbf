package com.dradarex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.nodes.Document;

/**
 * A task for a post, reel or tv link: the page's shared JSON holds the post, whose owner's
 * username becomes the folder name. A post with several items (a sidecar) gives one item each.
 */
public final class InstagramPostTask extends InstagramStoryTask {
    public InstagramPostTask(String url) {
        super(url);
    }

    @Override
    public List<MediaItem> extractMedia(Document doc) {
        try {
            JSONObject media = extractSharedData(doc).getJSONObject("entry_data")
                    .getJSONArray("PostPage").getJSONObject(0)
                    .getJSONObject("graphql").getJSONObject("shortcode_media");
            String username = media.getJSONObject("owner").getString("username");
            List<MediaItem> result = new ArrayList<>();
            JSONObject children = media.optJSONObject("edge_sidecar_to_children");
            if (children == null) {
                result.add(toMediaItem(media, username));
            } else {
                JSONArray edges = children.getJSONArray("edges");
                for (int i = 0; i < edges.length(); i++) {
                    result.add(toMediaItem(edges.getJSONObject(i).getJSONObject("node"), username));
                }
            }
            return result;
        } catch (JSONException | IOException e) {
            throw new InstagramParseException("Could not get the post from page", e);
        }
    }

    /**
     * The last display resource (else display_url) is the image; a video node adds its video_url
     * as the media.
     */
    private MediaItem toMediaItem(JSONObject node, String username) throws JSONException {
        MediaItem media = new MediaItem();
        media.setFolderName(username);
        JSONArray displayResources = node.optJSONArray("display_resources");
        String imageUrl = displayResources != null && displayResources.length() > 0
                ? displayResources.getJSONObject(displayResources.length() - 1).getString("src")
                : node.getString("display_url");
        media.setThumbnailUrl(imageUrl);
        if (node.optBoolean("is_video")) {
            media.setUrl(node.getString("video_url"));
            media.setResourceType(1);
        } else {
            media.setUrl(imageUrl);
            media.setResourceType(2);
        }
        return media;
    }
}
