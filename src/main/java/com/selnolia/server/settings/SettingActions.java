/*
 * Serves settings under "settings". Version and properties come from application-level sources,
 * while findAll and save go through the injected handler. Failures become error responses.
 */
package com.selnolia.server.settings;

import com.selnolia.application.Pdv;
import com.selnolia.application.VersionDescriptor;
import com.selnolia.core.settings.Settings;
import com.selnolia.server.actions.StandardActionServer;

import java.util.Arrays;
import java.util.HashMap;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;

@Path("settings")
public class SettingActions extends StandardActionServer {
	
	@Autowired
	private SettingActionHandler handler;

	@GET
	@Path("getVersion")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getVersion() {
		// Wrapping the version in a one-key map makes the JSON body an object with a "version"
		// field rather than a bare string.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("version", VersionDescriptor.getFullApplicationVersion());
		return getResponse(map);
	}

	@GET
	@Path("getProperties")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getProperties() {
		try {
			return getResponse(Pdv.getInstance().getPropertiesController().getProperties());
		} catch (Throwable e) {
			return getError(e);
		}
	}

	@GET
	@Path("findAll")
	@Produces(MediaType.APPLICATION_JSON)
	public Response findAll() {
		// Catches Exception rather than Throwable as the other endpoints here do, so Errors are
		// not turned into error responses.
		try {
			return getResponse(handler.findAll());
		} catch (Exception e) {
			return getError(e);
		}
	}

	@POST
	@Path("save")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response save(String param) {
		try {
			// The body must be a JSON array of Settings. It is wrapped as a fixed-size list before
			// saving, and success answers with the inherited null response.
			Settings settings[] = parseParam(Settings[].class, param);
			handler.save(Arrays.asList(settings));
			return getNull();
		} catch (Throwable e) {
			return getError(e);
		}
	}
}
