/*
 * Locking the chapter's exercises that a student has not opened yet with their unlock code.
 */

/**
 * The reader gives the exercises that stay locked ([{exer_id, isOpened}]); every other exercise of the page is open.
 * A locked exercise can't be answered, and a tap on it asks the reader for its unlock code.
 */
function lockExercise(json) {
	var locked = JSON.parse(json);
	var exercises = document.getElementsByClassName('exercise');
	for (var i = 0; i < exercises.length; i++) {
		setExerciseLocked(exercises[i], false);
	}
	for (var j = 0; j < locked.length; j++) {
		var exercise = document.getElementById(locked[j].exer_id);
		if (exercise != null) setExerciseLocked(exercise, true);
	}
}

function setExerciseLocked(exercise, locked) {
	var controls = exercise.querySelectorAll('input, button');
	for (var i = 0; i < controls.length; i++) {
		controls[i].disabled = locked;
	}
	exercise.onclick = locked ? function () { vrjs.setupUnlockDialog(exercise.id); } : null;
}
