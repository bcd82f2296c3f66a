/**
 * The resource reader under the name that the track loading uses.
 */
class ResourceReader extends DataReader {
}
