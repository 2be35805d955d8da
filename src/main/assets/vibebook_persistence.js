/*
 * Saving and restoring the answers of the chapter's exercises. An exercise is a div of class "exercise" whose
 * id is its exercise id ("exer1"); each item holds one text input, with its correct answer in data-answer.
 */

/** The exercise's answers, in the form the reader saves and syncs (VibeJSHandler.setExerciseAnswers). */
function getExerciseAnswers(exerId) {
	var inputs = document.getElementById(exerId).getElementsByTagName('input');
	var answers = [];
	for (var i = 0; i < inputs.length; i++) {
		var correct = inputs[i].getAttribute('data-answer');
		answers.push({ exer_id: exerId, exer_type: 1, item_no: i + 1,
			answer_status: isCorrectAnswer(inputs[i].value, correct) ? 'correct' : 'wrong',
			correct_answer: correct, actual_answer: inputs[i].value });
	}
	return { exer_id: exerId, exer_type: 1, answers: answers };
}

/** Hands the exercise's answers to the reader, which keeps them on the device and on the server. */
function saveExerciseAnswers(exerId) {
	var exercise = getExerciseAnswers(exerId);
	vrjs.setExerciseAnswers(JSON.stringify(exercise));
	return exercise;
}

/** The reader gives back the chapter's saved answers: [{exer_id, item_no, actual_answer, ...}]. */
function setJsonAnswer(json) {
	var rows = JSON.parse(json);
	for (var i = 0; i < rows.length; i++) {
		var exercise = document.getElementById(rows[i].exer_id);
		var input = exercise == null ? null : exercise.getElementsByTagName('input')[rows[i].item_no - 1];
		if (input != null) input.value = rows[i].actual_answer;
	}
}

/** The Clear button of an exercise: empties its items, and the reader removes its saved answers. */
function clearExercise(exerId) {
	var inputs = document.getElementById(exerId).getElementsByTagName('input');
	for (var i = 0; i < inputs.length; i++) {
		inputs[i].value = '';
		inputs[i].className = '';
	}
	vrjs.clearExerciseAnswer(exerId);
}
