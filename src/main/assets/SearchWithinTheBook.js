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

/** Marks the word and shows the page of its first place, or tells the reader it is not there. */
function findWord(word) {
	markWord(word, function (marks) {
		if (marks.length === 0) {
			vrjs.toastNoWordsFound(word);
		} else {
			goToPage(pageOf(marks[0]));
		}
	});
}

function removeHighlight() {
	$(document.body).unmark({ className: 'vibe-search' });
}
