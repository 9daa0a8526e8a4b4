/*
 * Maps cloud parameter models to local Parameter entities by copying each key and value.
 */
package hr.fenmera.adeokds.integration.restful.client.cloud;

import hr.fenmera.adeokds.dao.generated.Parameter;
import hr.fenmera.adeokds.integration.restful.client.cloud.model.CloudParameter;

import java.util.ArrayList;
import java.util.List;

public class CloudModelConverter {

    public static Parameter convert(CloudParameter cloudParameter){
        Parameter parameter = new Parameter();
        parameter.setKey(cloudParameter.getKey());
        parameter.setValue(cloudParameter.getValue());
        return parameter;
    }

    public static List<Parameter> convertToParameterList(List<CloudParameter> cloudParameters){
        List<Parameter> parameters = new ArrayList<>();

        // A null or empty input gives a new empty list rather than null, so callers can iterate
        // the result directly; each element must be non-null because convert reads it.
        if(cloudParameters == null || cloudParameters.isEmpty()){
            return parameters;
        }
        for (CloudParameter p:cloudParameters) {
            parameters.add(CloudModelConverter.convert(p));
        }
        return parameters;
    }
}
