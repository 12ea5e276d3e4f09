/*
 * Plain holder for one row of the data table handled by PureCloudBanche: the row key and the
 * Nome_Banca value, set one field at a time when listing and read back to build the insert body.
 */
package com.obdelia.purecloud.extra;

public class PureCloudBancheRow {
    private String key;
    private String nomeBanca;

    public PureCloudBancheRow() {
    }

    public PureCloudBancheRow(String key, String nomeBanca) {
        this.key = key;
        this.nomeBanca = nomeBanca;
        
    }
    
    @Override
    public String toString() {
        // Unset fields print as the word null, for example nomeBanca=null, key=k1.
        return "nomeBanca="+nomeBanca+", key="+key;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getNomeBanca() {
        return nomeBanca;
    }

    public void setNomeBanca(String nomeBanca) {
        this.nomeBanca = nomeBanca;
    }
    
    
}
