package unnamed;

import com.galsato.ninetiesmusic.itunes.model.PodCastModel;
import com.galsato.ninetiesmusic.itunes.model.TopITunesModel;
import com.galsato.ninetiesmusic.model.RadioModel;
import com.galsato.ninetiesmusic.ypylibs.model.ResultModel;
import com.google.gson.JsonParser;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The podcast directory: the top feed ({base}top), the lookup of a podcast's feed URL
 * ({base}lookup?id=) and its RSS episode feed. Null on failure.
 */
public class ITunesApi {
    private static String baseUrl;

    /** The directory's base URL, set from the configuration. */
    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    public static TopITunesModel getTopFeed(String country, String media, String type, int limit) {
        try {
            String json = ApiClient.download(baseUrl + "top?country=" + ApiClient.enc(country) + "&media="
                    + ApiClient.enc(media) + "&type=" + ApiClient.enc(type) + "&limit=" + limit, false);
            return json == null ? null : ApiClient.GSON.fromJson(json, TopITunesModel.class);
        } catch (Exception e) {
            return null;
        }
    }

    /** Episodes as stations: name = title, stream = enclosure URL, image = podcast artwork, tags = podcast name. */
    public static ResultModel<RadioModel> getEpisodes(PodCastModel podcast, int limit) {
        try {
            String json = ApiClient.download(baseUrl + "lookup?id=" + podcast.getId(), false);
            String feedUrl = JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("results")
                    .get(0).getAsJsonObject().get("feedUrl").getAsString();
            String xml = ApiClient.download(feedUrl, false);
            NodeList items = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml))).getElementsByTagName("item");
            ArrayList<RadioModel> list = new ArrayList<>();
            for (int i = 0; i < items.getLength() && list.size() < limit; i++) {
                Element item = (Element) items.item(i);
                NodeList enclosure = item.getElementsByTagName("enclosure");
                NodeList title = item.getElementsByTagName("title");
                if (enclosure.getLength() == 0) continue;
                String url = ((Element) enclosure.item(0)).getAttribute("url");
                // negative ids from the URL, so episodes never share an id with a station
                list.add(new RadioModel(-1 - (url.hashCode() & 0x7fffffffL),
                        title.getLength() > 0 ? title.item(0).getTextContent().trim() : podcast.getName(),
                        url, podcast.getArtWork(), podcast.getName()));
            }
            ResultModel<RadioModel> result = new ResultModel<>(200, "");
            result.setListModels(list);
            return result;
        } catch (Exception e) {
            return null;
        }
    }
}
