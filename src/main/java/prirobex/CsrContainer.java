/*
 * Serializable holder that pairs a CSR string with a key identifier byte array, both set in the
 * constructor and only read through getters.
 */
package prirobex;

import java.io.Serializable;

public class CsrContainer implements Serializable {
	public CsrContainer(String csr, byte[] keyId) {
		super();
		this.csr=csr;
		this.keyId=keyId;
	}

	private String csr;

	public String getCsr() 
	{
		return csr;
	}

	
	public  byte[] getKeyId() 
	{
		return keyId;
	}


	private  byte[] keyId;	
	
	private static final long serialVersionUID = 7953912279297289766L;
	
}
