/*
 * Search within the chapter page: marks the words found with the text highlighter (jquery_textHighlighter.js,
 * mark.js's jQuery plugin) and goes to the first.
 */

/** Marks every place the words are found; done gets the marks, in the page's order. */
function markWord(word, done) {
	$(document.body).mark(word, {
		className: 'vibe-search',
		separateWordSearch: false,
		acrossElements: true,
		done: function () {
			done($('mark.vibe-search').get());
		}
	});
}

function SearchWord(word) {
	removeHighlight();
	markWord(word, function () {
	});
}

/**
 * Marks the word, hands each place to the reader's search results (the text around it, the word in bold, and its
 * page) and shows the page of the first, or tells the reader it is not there.
 */
function findWord(word) {
	markWord(word, function (marks) {
		if (marks.length === 0) {
			vrjs.toastNoWordsFound(word);
		} else {
			for (var i = 0; i < marks.length; i++) {
				var page = pageOf(marks[i]);
				var around = $(marks[i]).closest('p, li, td, h1, h2, h3, h4, h5, h6, div');
				var html = around.html().replace(/<mark[^>]*>/g, '<b>').replace(/<\/mark>/g, '</b>');
				vrjs.LoadResult(html, around.text(), page, page * vrjs.getWidth(), 0, i);
			}
			goToPage(pageOf(marks[0]));
		}
	});
}

function removeHighlight() {
	$(document.body).unmark({ className: 'vibe-search' });
}
