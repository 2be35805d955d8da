/*
 * The reader's chapter page (VibeBook.loadPage): pages in columns as wide as the view, numbers its words, marks
 * the words the user selects and the words that hold notes, and reports to the reader through its bridge vrjs
 * (VibeJSHandler). Positions the reader sends and reads are in the view's pixels (vrjs.getWidth() a page); the
 * page's own are in CSS pixels (window.innerWidth a page).
 */

// set by the reader in the page's head
var vibeFontFamily, vibeFontWeight, vibeFontColor, vibeBackgroundColor, scrollToId, scrollToPos;

// the id of the first word of the last selection
var vibeSelectedWordId = null;

$(window).on('load', function () {
	var style = document.body.style;
	if (vibeFontFamily) style.fontFamily = vibeFontFamily;
	if (vibeFontWeight) style.fontWeight = vibeFontWeight;
	if (vibeFontColor) style.color = vibeFontColor;
	if (vibeBackgroundColor) style.backgroundColor = vibeBackgroundColor;
	numberWords();
	calculateOffset();
	if (scrollToId) {
		scrollToElement(scrollToId);
	} else if (scrollToPos) {
		goToPage(parseInt(scrollToPos, 10));
	}
	vrjs.loadFinished();
});

$(document).on('click', '.vibe-note', function () {
	vrjs.openNote(wordNumber(this));
});

$(document).on('click', 'video', function () {
	vrjs.startVideoViewDialog($(this).attr('src') || $(this).find('source').attr('src'));
});

// the reader plays the page's sounds itself (WebChromeClient.onJsAlert)
$(document).on('click', 'audio', function () {
	alert('play_audio:' + ($(this).attr('src') || $(this).find('source').attr('src')));
});

// ------------------------------------------------------------ words

/** The text of the body, each word in a span with the id "vw" and its number (1, 2, ...). */
function numberWords() {
	var texts = textNodes(document.body, []);
	var n = 0;
	for (var i = 0; i < texts.length; i++) {
		var parts = texts[i].data.split(/(\s+)/);
		var words = document.createDocumentFragment();
		for (var j = 0; j < parts.length; j++) {
			if (parts[j] === '') continue;
			if (/^\s+$/.test(parts[j])) {
				words.appendChild(document.createTextNode(parts[j]));
				continue;
			}
			var word = document.createElement('span');
			word.className = 'vibeword';
			word.id = 'vw' + (++n);
			word.appendChild(document.createTextNode(parts[j]));
			words.appendChild(word);
		}
		texts[i].parentNode.replaceChild(words, texts[i]);
	}
}

function textNodes(node, into) {
	for (var child = node.firstChild; child; child = child.nextSibling) {
		if (child.nodeType === 3) {
			if (/\S/.test(child.data)) into.push(child);
		} else if (child.nodeType === 1 && !/^(script|style|textarea|select|option)$/i.test(child.nodeName)) {
			textNodes(child, into);
		}
	}
	return into;
}

function wordNumber(word) {
	return word.id.substring(2);
}

// ------------------------------------------------------------ pages

/** View pixels a CSS pixel. */
function viewScale() {
	return vrjs.getWidth() / window.innerWidth;
}

/** Where the element stands in the columns, in CSS pixels from the page's left. */
function contentLeft(element) {
	return element.getBoundingClientRect().left + window.pageXOffset;
}

function pageCount() {
	var right = document.documentElement.scrollWidth;
	$('.vibeword').each(function () {
		right = Math.max(right, contentLeft(this) + this.offsetWidth);
	});
	return Math.max(1, Math.ceil(right / window.innerWidth - 0.01));
}

/** The page (from 0) that shows the element; the end marker stands after the last page's text. */
function pageOf(element) {
	var last = pageCount() - 1;
	if (element.id === 'VibePageEnd') return last;
	var word = $(element).find('.vibeword')[0] || element;
	return Math.max(0, Math.min(last, Math.floor(contentLeft(word) / window.innerWidth)));
}

/** Shows the page (from 0) and tells the reader where it is. */
function goToPage(page) {
	window.scrollTo(page * window.innerWidth, 0);
	vrjs.scrollTo(Math.round(page * vrjs.getWidth()));
}

/** Tells the reader how far the last page lies from the first (the pages less one, in view widths). */
function calculateOffset() {
	vrjs.setOffset((pageCount() - 1) * vrjs.getWidth());
}

/** The reader turned to the page that starts at scrollX (view pixels). */
function scrollToRight(scrollX) {
	window.scrollTo(Math.round(scrollX / vrjs.getWidth()) * window.innerWidth, 0);
}

/** Shows the page that holds scrollX (view pixels), as a search result gives it. */
function scrollToPage(scrollX) {
	goToPage(Math.min(pageCount() - 1, Math.floor(scrollX / vrjs.getWidth())));
}

function scrollToElement(id) {
	var element = document.getElementById(id);
	if (element) goToPage(pageOf(element));
}

/** The printed page number on the page pageNo (from 0): the last "vibePage" marker on or before it, or -1. */
function getPageNumber(pageNo) {
	var number = -1;
	$('[id^="vibePage"], [id^="VibePage"]').each(function () {
		if (/^[vV]ibePage\d+$/.test(this.id) && pageOf(this) <= parseInt(pageNo, 10)) {
			number = parseInt(this.id.substring(8), 10);
		}
	});
	vrjs.setGoToPageText(String(number));
}

/** After the reader took the chapter in: the chapter's figures and media for the drawer. */
function onChapterLoad() {
	var figures = [];
	$('figure').each(function () {
		var img = $(this).find('img')[0];
		if (!img) return;
		figures.push({
			filename: $(img).attr('src'),
			text: $(this).find('figcaption').text(),
			imageId: this.id || img.id,
			page: String(pageOf(this)),
			orientation: img.width > img.height ? 'landscape' : 'portrait'
		});
	});
	if (figures.length) vrjs.getJsonResponse('FigureEntries:' + JSON.stringify({ results: figures }));
	var media = [];
	$('video, audio').each(function () {
		media.push({
			mediaType: this.nodeName.toLowerCase(),
			mediaId: this.id,
			mediaPath: $(this).attr('src') || $(this).find('source').attr('src'),
			mediaTitle: $(this).attr('title') || '',
			page: String(pageOf(this))
		});
	});
	if (media.length) vrjs.getJsonResponse('MediaEntries:' + JSON.stringify({ results: media }));
}

// ------------------------------------------------------------ selection and notes

/**
 * Marks the words inside the rectangle the user drew (left and right from the first page's left, top and bottom
 * from the view's top, in view pixels) and asks the reader for its menu.
 */
function highlightText(left, top, right, bottom) {
	var scale = viewScale();
	clearHighlightedText();
	vibeSelectedWordId = null;
	$('.vibeword').each(function () {
		var box = this.getBoundingClientRect();
		var x = (box.left + window.pageXOffset) * scale, y = box.top * scale;
		if (x <= right && x + box.width * scale >= left && y <= bottom && y + box.height * scale >= top) {
			$(this).addClass('vibe-selected');
			if (vibeSelectedWordId === null) vibeSelectedWordId = wordNumber(this);
		}
	});
	if (vibeSelectedWordId !== null) vrjs.showPopUpQuickAction();
}

function getHighlightedText() {
	vrjs.setClipboardText($('.vibe-selected').map(function () {
		return $(this).text();
	}).get().join(' '));
}

function clearHighlightedText() {
	$('.vibe-selected').removeClass('vibe-selected');
}

function getVibeWordId() {
	if (vibeSelectedWordId !== null) vrjs.setVibeWordId(vibeSelectedWordId);
}

function putNoteHighlight(wordId, note) {
	$('#vw' + wordId).addClass('vibe-note').attr('title', note);
}

function removeNoteHighlight(wordId) {
	$('#vw' + wordId).removeClass('vibe-note').removeAttr('title');
}
