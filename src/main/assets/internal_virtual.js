/*
 * The page the reader searches out of sight (WebviewBackgroundSearch, bridge vRESULT): each place the words are
 * found goes to the reader's search results, with the text around it and where it stands in the columns.
 */

function findWords(query, index, chapterName) {
	markWord(query, function (marks) {
		var width = vRESULT.getWidth();
		for (var i = 0; i < marks.length; i++) {
			var box = marks[i].getBoundingClientRect();
			var page = Math.floor((box.left + window.pageXOffset) / window.innerWidth);
			var around = $(marks[i]).closest('p, li, td, h1, h2, h3, h4, h5, h6, div').text();
			vRESULT.LoadResult(chapterName, around, page, page * width, Math.round(box.top * width / window.innerWidth), index);
		}
	});
}
