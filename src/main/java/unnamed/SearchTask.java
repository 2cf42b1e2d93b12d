/*
 * Runs one search on a background worker. It removes the old search-result pins, shows a wait
 * message, fetches results for the term around the map's current view into a pooled buffer, and
 * turns each returned line into a non-permanent pin in the pin store. The buffer is released in
 * finally whether or not fetching and parsing succeed. The owner screen is then refreshed and made
 * current through callSerially, which runs that step on the UI thread.
 */
package unnamed;

public final class SearchTask implements Runnable
{
    private final String term;
    private final SearchResultsScreen owner;
    
    public SearchTask(final SearchResultsScreen owner, final String term) {
        this.owner = owner;
        this.term = term;
    }
    
    @Override
    public final void run() {
        SearchResultsScreen.getApp(this.owner).pinStore.clearSearchResults();
        final DialogForm message = DialogForm.createMessage("Searching", "Searching. Please wait.", "", "");
        message.showLater(SearchResultsScreen.getApp(this.owner).midlet, message);
        final byte[] buffer = (byte[])SearchResultsScreen.getApp(this.owner).buffers.acquire();
        try {
            final MapCanvas canvas = SearchResultsScreen.getApp(this.owner).mapCanvas;
            // The query carries the map centre, zoom and canvas size, plus the search term
            // followed by a space and the saved searchTerms preference, URL-encoded.
            final String query = "&x=" + canvas.centerX + "&y=" + canvas.centerY + "&z=" + canvas.zoom + "&sw=" + canvas.getWidth() + "&sh=" + canvas.getHeight() + "&q=" + ByteUtil.urlEncode(this.term + ' ' + SearchResultsScreen.getApp(this.owner).preferences.get("searchTerms", ""));
            // fetch fills buffer and returns the number of valid bytes, and that count bounds the
            // parsing loop.
            final int length = SearchResultsScreen.getApp(this.owner).fetch("search", query, buffer, "SEARCHRESULTS");
            // each result is a line "<x> <y> <label>\n"
            int pos = 0;
            while (pos < length) {
                final int xStart = pos;
                // Each scan leaves pos just past its delimiter, so the lengths below subtract one
                // to drop it. Example: the line "120 -45 Rome\n" gives x 120, y -45 and label
                // Rome.
                while (buffer[pos++] != ' ') {}
                final int yStart = pos;
                while (buffer[pos++] != ' ') {}
                final int labelStart = pos;
                while (buffer[pos++] != '\n') {}
                final int lineEnd = pos;
                final String x = new String(buffer, xStart, yStart - 1 - xStart);
                final String y = new String(buffer, yStart, labelStart - 1 - yStart);
                final String label = new String(buffer, labelStart, lineEnd - 1 - labelStart);
                // Integer.parseInt throws on a malformed coordinate; the catch below reports it
                // and parsing stops, while pins already added stay in the store.
                final MapPin mapPin = new MapPin(Integer.parseInt(x), Integer.parseInt(y));
                mapPin.label = label;
                mapPin.permanent = false;
                SearchResultsScreen.getApp(this.owner).pinStore.addPin(mapPin);
            }
            // This is set only when every line parsed without an exception.
            SearchResultsScreen.getApp(this.owner).searchPerformed = true;
        }
        catch (Exception ex) {
            SearchResultsScreen.getApp(this.owner).showError("An error occured while processing the search.", ex);
        }
        finally {
            SearchResultsScreen.getApp(this.owner).buffers.release(buffer);
        }
        // This runs even after an error, so the list shows whatever pins were added before it.
        this.owner.refreshResults();
        SearchResultsScreen.getApp(this.owner).display.callSerially(new Runnable() {
            @Override
            public final void run() {
                SearchResultsScreen.getApp(SearchTask.this.owner).display.setCurrent(SearchTask.this.owner);
            }
        });
    }
}
