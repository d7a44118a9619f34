// Small working replacement for the image chooser library: the result of a multiple pick, which
// this app never asks for.
package com.kbeanie.imagechooser.api;

public class ChosenImages {
}
