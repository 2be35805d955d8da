/*
 * The script of the news reader's item page (VibeNewsReaderActivity.loadPage, after jquery.js): fits the
 * item's pictures and embedded players to the width of the reader's view, which the bridge MyAndroid
 * (VibeNewsJSInterface) gives in device pixels, then tells the reader that the page is loaded.
 */
$(document).ready(function() {
	var width = MyAndroid.getDrawerWidth() / (window.devicePixelRatio || 1);
	if (width > 0) {
		$('img').css({ 'max-width': width + 'px', 'height': 'auto' });
		$('iframe, embed, object, video, table').css('max-width', width + 'px');
	}
	MyAndroid.onLoadFinished();
});
