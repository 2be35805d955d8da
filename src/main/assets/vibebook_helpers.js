/*
 * Checking the chapter's exercises (the score, the marks of right and wrong items), and the streamed page's markup.
 */

/** Answers compare without letter case and surrounding spaces. */
function isCorrectAnswer(actual, correct) {
	return actual.trim().toLowerCase() == correct.trim().toLowerCase();
}

/**
 * The Check button of an exercise: saves its answers and gives the reader the score, with the alert the reader
 * reads the exercise number, the score and the number of items from.
 */
function checkExercise(exerId) {
	var exercise = saveExerciseAnswers(exerId);
	var score = 0;
	for (var i = 0; i < exercise.answers.length; i++) {
		if (exercise.answers[i].answer_status == 'correct') score++;
	}
	vrjs.setExerciseScore(score);
	alert('Interactive Exercise ' + exerId.replace(/\D/g, '') + ': score ' + score + ' of ' + exercise.answers.length);
}

/** Marks each answered item of the page's exercises right or wrong; the reader calls it when the score is closed. */
function executeParser() {
	var exercises = document.getElementsByClassName('exercise');
	for (var i = 0; i < exercises.length; i++) {
		var inputs = exercises[i].getElementsByTagName('input');
		for (var j = 0; j < inputs.length; j++) {
			if (inputs[j].value == '') inputs[j].className = '';
			else inputs[j].className = isCorrectAnswer(inputs[j].value, inputs[j].getAttribute('data-answer')) ? 'correct' : 'wrong';
		}
	}
}

/** Adds a piece of the chapter's markup to the page, as the reader streams a page in (VibeParser.loadBufferedData). */
function appendContent(html) {
	document.body.insertAdjacentHTML('beforeend', html);
}
