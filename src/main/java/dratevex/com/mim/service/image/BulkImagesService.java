/*
 * Declares a class with no fields or methods; nothing in it runs.
 */
package dratevex.com.mim.service.image;

public class BulkImagesService {

}
