/*
 * Lazily created single instance that fetches the font catalogue as JSON and maps it with Jackson
 * into the FontList model. The request URL is a template filled in with the chosen sort.
 */
package fonts;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import joey.jacksonModels.FontList;

import app.util5.NetworkHelper;

import app.codec.ApiKeyDecryptor;

public class FontRepository
{
    private static FontRepository instance;
    private String urlTemplate;
    private FontRepository()
    {
        // The template comes from ApiKeyDecryptor.getGfuKey, and fetchFonts formats it with the
        // sort name.
        urlTemplate = ApiKeyDecryptor.getGfuKey();
    }
    public static FontRepository getInstance() {
        if(instance == null) instance = new FontRepository();
        return instance;
    }

    public FontList fetchFonts(FontSort sort) throws IOException
    {
        if(sort == null) sort = FontSort.trending;
        // The enum constant name fills the template, not the label, e.g. popularity rather than
        // Popular.
        String sortString = sort.name();
        String fontsJson = NetworkHelper.fetchJsonObject(String.format(urlTemplate, sortString)).toString();
        return new ObjectMapper().readValue(fontsJson, FontList.class);
    }
    public enum FontSort
    {
        trending ("Trending"),
        popularity ("Popular"),
        date ("Date Added"),
        alpha ("Alphabetical");

        /**
         * Readable text for the sort, kept apart from the constant name used in requests.
         */
        public String getLabel() {
            return label;
        }
        private final String label;

        FontSort(String label)
        {
            this.label = label;
        }
    }
}
