/**
 * The tune player under the name that the canvas's show and hide use.
 */
class SoundPlayer extends Audio {
}
