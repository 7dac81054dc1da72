// Stand-in for the host server's ACI fabric object: a switch of a discovered Cisco ACI fabric,
// known by its managed object id (the ACIFABRICID of the host table ACIFabricObject).
package com.manageengine.opmanager.server.sdn;

public class ACIFabricObject {

	private final Long fabricMoId;

	public ACIFabricObject(Long fabricMoId) {
		this.fabricMoId = fabricMoId;
	}

	public Long getFabricMoId() {
		return fabricMoId;
	}
}
