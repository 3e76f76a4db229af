/*
 * Adds an id field to the error and results it inherits from GenericResponse.
 */
package co.galbelor.app.data.models.response;

public class TakePictureResponse extends GenericResponse {

    private String id;

}
