/*
 * Keeps string key/value pairs in an XML file laid out as a keychains root holding item elements,
 * each with a key attribute and its value as text. Each public operation works from disk alone:
 * CreateXMLFile finds or makes the file, the DOM is parsed fresh, SerchKeyNode or
 * SerchAndDeleteKeyNode finds the matching item, scanNodes logs the tree, and any change is
 * written back through SaveXML. SetFileName and SetFilePath must be called first, because
 * CreateXMLFile builds the path from them. Nothing is cached between calls, and failures in the
 * public operations are caught and logged, so callers see null or no effect instead of an
 * exception.
 */
package jp.co.renrero.XmlUtility;

import android.util.Log;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class XmlManager {
    /**
     * Base name without the .xml extension, joined to mFileDirectory by CreateXMLFile.
     */
    private String mFileName = null;
    private String mFileDirectory = null;

    /**
     * Returns the keychain file, creating the directory chain and an empty keychains document on
     * first use. Returns null when the directory cannot be made, that first write fails or
     * anything throws; a null directory makes new File throw, which lands in the catch.
     */
    public File CreateXMLFile(){
        File XmlFile = null;
        try {
            // 既存のディレクトリをチェック
            File dir = new File(mFileDirectory);
            // mkdirs builds every missing parent as well, so a path like /a/b/c works when only /a
            // exists.
            if (dir.exists() == false) {
                Log.e("CreateXMLFile", dir.getPath() + ": mkdir");
                if (dir.mkdirs() == false) {
                    Log.e("CreateXMLFile", dir.getPath() + ":Failed");
                    return null;
                }
                Log.e("CreateXMLFile", dir.getPath() + ":Success");
            }

            // 既存のファイルをチェック
            XmlFile = new File(dir.getPath() + "/" + mFileName + ".xml");
            // An existing file is returned as it is; its content is not checked until a caller
            // parses it.
            if (XmlFile.exists() == false) {
                Log.e("CreateXMLFile", XmlFile.getPath() + ": createNewFile");
                if (XmlFile.createNewFile() == true) {
                    Log.e("CreateXMLFile", XmlFile.getPath() + ":Success");
                    DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder builder = dbfactory.newDocumentBuilder();
                    Document document = builder.newDocument();
                    Element root = document.createElement("keychains");
                    document.appendChild(root);
                    // Writing the root element right away lets later parse calls read a
                    // well-formed document instead of an empty file. If it fails, the empty file
                    // goes, so the next call creates it again.
                    if (SaveXML(document, XmlFile) == false) {
                        XmlFile.delete();
                        return null;
                    }
                    return XmlFile;
                }else{
                    // No root was written in this case, yet the method falls through and still
                    // returns this XmlFile object.
                    Log.e("CreateXMLFile", "Create File Failed");
                }
            }
            Log.e("CreateXMLFile", "Created File");
        }
        catch (Exception e) {
            Log.e("CreateXMLFile", "EXCEPTION");
            XmlFile = null;
            e.printStackTrace();
        }
        return XmlFile;
    }

    /**
     * Removes the first item whose key attribute equals key and rewrites the file; when no item
     * matches, the parsed document is saved back with the same content.
     */
    public void DeleteKeyChainItem(String key){
        try {
            Log.d("DeleteKeyChainItem", "key=" + key);
            File XmlFile = CreateXMLFile();
            if (XmlFile != null) {
                DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = dbfactory.newDocumentBuilder();
                Document document = builder.parse(XmlFile);
                // normalize merges adjacent text nodes throughout the tree, so an item's value
                // sits in one text node by the time it is searched.
                document.normalize();

                NodeList parentList = document.getElementsByTagName("keychains");

                if (parentList != null) {
                    Node delNode;
                    Log.d("DeleteKeyChainItem", "start serchkeynode");
                    delNode = SerchAndDeleteKeyNode(key, parentList);
                    if (delNode != null) {
                        Log.d("DeleteKeyChainItem", "serch success");
                    }else{
                        Log.d("DeleteKeyChainItem", "serch failed");
                    }
                    scanNodes(document.getChildNodes());
                    SaveXML(document, XmlFile);
                }
            }
        } catch (Exception e) {
            Log.e("DeleteKeyChainItem", "EXCEPTION");
            e.printStackTrace();
        }
    }

    /**
     * Returns the text of the first text child of the matching item, or null when the key is
     * absent, the item has no text, or anything fails. With an item keyed "a" holding the text 1,
     * GetKeyChainItem("a") gives "1".
     */
    public String GetKeyChainItem(String key){
        String value = null;
        try {
            Log.d("GetKeyChainItem", "key=" + key);
            File XmlFile = CreateXMLFile();
            if (XmlFile != null) {
                DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = dbfactory.newDocumentBuilder();
                Document document = builder.parse(XmlFile);
                document.normalize();

                NodeList parentList = document.getElementsByTagName("keychains"); 
                if (parentList != null) {
                    Log.d("GetKeyChainItem", "start serchkeynode");
                    Node srcNode = SerchKeyNode(key, parentList);
                    if (srcNode != null) {
                        Log.d("GetKeyChainItem", "serch success");
                        if (srcNode.hasChildNodes()) {
                            NodeList updList = srcNode.getChildNodes();
                            for (int i = 0; i < updList.getLength(); i++) {
                                Node updNode = updList.item(i);
                                if (updNode.getNodeType() == Node.TEXT_NODE) {
                                    Log.d("GetKeyChainItem", "text node");
                                    value = updNode.getNodeValue();
                                    // Returning here skips the scanNodes dump, so only lookups
                                    // that end without a value log the tree.
                                    return value;
                                }
                            }
                        }
                    }
                    scanNodes(document.getChildNodes());
                }
            }
        } catch (Exception e) {
            Log.e("GetKeyChainItem", "EXCEPTION");
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Overwrites the whole file with the document and returns whether it was saved. The document
     * is written beside the file first and renamed over it, so a failed write keeps the old file.
     */
    public boolean SaveXML(Document document,File XmlFile){
        try {
            // The temporary file sits beside the target with .tmp added, such as /x/keys.xml.tmp,
            // so the rename stays within one directory.
            File tmpFile = new File(XmlFile.getPath() + ".tmp");
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transformer = tf.newTransformer();
            transformer.transform(new DOMSource(document), new StreamResult(tmpFile));
            // The rename result becomes the return value, so a rename that fails reports false
            // even after a successful transform.
            return tmpFile.renameTo(XmlFile);
        }
        catch (Exception e) {
            Log.e("SaveXML", "EXCEPTION");
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Searches the same way as SerchKeyNode but detaches the match from its parent before
     * returning it; the returned node is no longer in the document, so a save afterwards leaves it
     * out.
     */
    public Node SerchAndDeleteKeyNode(String keyChain,NodeList nodeList){
        try {
            // An empty list, or a first node with no children, ends the search with null.
            if (nodeList.getLength() > 0){
                Node delParent = nodeList.item(0);
                if (delParent.hasChildNodes()) {
                    NodeList itemList = delParent.getChildNodes();
                    for (int i = 0; i < itemList.getLength(); i++) {
                        Node item = itemList.item(i);
                        if (item == null) continue;
                        String name = item.getNodeName();
                        Log.e("SerchAndDeleteKeyNode", "itemList" + i + " :" + name);
                        if (item.getNodeType() == Node.ELEMENT_NODE) {
                            if (name.equals("item")) {
                                NamedNodeMap attributes = item.getAttributes();
                                if (attributes != null) {
                                    for (int j = 0; j < attributes.getLength(); j++) {
                                        String attriName = attributes.item(j).getNodeName();
                                        String attriValue = attributes.item(j).getNodeValue();
                                        Log.e("SerchAndDeleteKeyNode", "itemList" + i + " :attri" + j + " name:" + attriName + " value:" + attriValue);
                                        if (attriName.equals("key")) {
                                            if (attriValue.equals(keyChain)){
                                                //内容が一致する時は削除
                                                delParent.removeChild(item);
                                                return item;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        if (item.hasChildNodes()) {
                            Log.e("SerchAndDeleteKeyNode", "go child");
                            Node ret = SerchAndDeleteKeyNode(keyChain,item.getChildNodes());
                            Log.e("SerchAndDeleteKeyNode", "ret child");
                            if (ret != null) {
                                return ret;
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            Log.e("SerchAndDeleteKeyNode", "EXCEPTION");
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Treats the first node in nodeList as the parent and checks its children in order, returning
     * the first element named item whose key attribute equals keyChain. For a child that has
     * children, the recursive call gets that child's child list, whose first node becomes the next
     * parent, so the walk goes one level into that first node's children. An item keyed "a"
     * holding the text 1 has only a text child with no children, so that call returns null and the
     * loop moves on.
     */
    public Node SerchKeyNode(String keyChain,NodeList nodeList){
        try {
            if (nodeList.getLength() > 0){
                Node srcParent = nodeList.item(0);
                if (srcParent.hasChildNodes()) {
                    NodeList itemList = srcParent.getChildNodes();
                    for (int i = 0; i < itemList.getLength(); i++) {
                        Node item = itemList.item(i);
                        if (item == null) continue;
                        String name = item.getNodeName();
                        Log.e("SerchKeyNode", "itemList" + i + " :" + name);
                        if (item.getNodeType() == Node.ELEMENT_NODE) {
                            if (name.equals("item")) {
                                NamedNodeMap attributes = item.getAttributes();

                                if (attributes != null) {
                                    for (int j = 0; j < attributes.getLength(); j++) {
                                        String attriName = attributes.item(j).getNodeName();
                                        String attriValue = attributes.item(j).getNodeValue();
                                        Log.e("SerchKeyNode", "itemList" + i + " :attri" + j + " name:" + attriName + " value:" + attriValue);
                                        if (attriName.equals("key")) {
                                            if (attriValue.equals(keyChain)) {
                                                return item;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        if (item.hasChildNodes()) {
                            Log.e("SerchKeyNode", "go child");
                            Node ret = SerchKeyNode(keyChain,item.getChildNodes());
                            Log.e("SerchKeyNode", "ret child");
                            if (ret != null) {
                                return ret;
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            Log.e("SerchKeyNode", "EXCEPTION");
            e.printStackTrace();
        }
        return null;
    }

    public void SetFileName(String fileName) {
        mFileName = fileName;
        return;
    }

    public void SetFilePath(String filePath) {
        mFileDirectory = filePath;
        return;
    }

    /**
     * Updates the value of an existing key, or appends a new item under the first keychains
     * element, then logs the tree and saves the file.
     */
    public void SetKeyChainItem(String key,String item){
        try {
            Log.e("SetKeyChainItem", "key="+key);
            File XmlFile = CreateXMLFile();
            if (XmlFile != null) {
                DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = dbfactory.newDocumentBuilder();
                Document document = builder.parse(XmlFile);
                document.normalize();

                NodeList parentList = document.getElementsByTagName("keychains"); 
                if (parentList != null) {
                    Node updNode;
                    Log.e("SetKeyChainItem", "start serchkeynode");
                    updNode = SerchKeyNode(key,parentList);
                    if (updNode != null) {
                        Log.e("SetKeyChainItem", "serch success");
                        if (updNode.hasChildNodes()) {
                            NodeList updList = updNode.getChildNodes();
                            for (int i = 0; i < updList.getLength(); i++) {
                                Node textNode = updList.item(i);
                                // Every text child of the item is set, not only the first;
                                // normalize has already merged adjacent ones into one.
                                if (textNode.getNodeType() == Node.TEXT_NODE) {
                                    Log.e("SetKeyChainItem", "text node");
                                    //新しい値で更新
                                    textNode.setNodeValue(item);
                                }
                            }
                        }else{
                            // A key saved as "" has no text child, so the value gets a new one.
                            updNode.appendChild(document.createTextNode(item));
                        }
                    }else{
                        // If the document has no keychains element, parentnode is null, the append
                        // throws, and the outer catch logs it, so nothing is saved.
                        if(parentList != null){
                            Log.e("SetKeyChainItem", "serch failed");
                            Node parentnode = parentList.item(0);
                            Text valuenode = document.createTextNode(item);
                            Element node = document.createElement("item");
                            parentnode.appendChild(node);
                            node.setAttribute("key", key);
                            node.appendChild(valuenode);
                        }
                    }
                    scanNodes(document.getChildNodes());
                    SaveXML(document, XmlFile);
                }
            }
        } catch (Exception e) {
            Log.e("SetKeyChainItem", "EXCEPTION");
            e.printStackTrace();
        }
    }

    /**
     * Parses the file, logs the whole tree, and writes the same document back through SaveXML.
     */
    public void ShowXML(){
        try {
            File XmlFile = CreateXMLFile();
            if (XmlFile != null) {
                DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = dbfactory.newDocumentBuilder();
                Document document = builder.parse(XmlFile);
                document.normalize();
                scanNodes(document.getChildNodes());
                SaveXML(document, XmlFile);
            }
        } catch (Exception e) {
            Log.e("ShowXML", "EXCEPTION");
            e.printStackTrace();
        }
    }

    /**
     * Walks the tree depth first, logging each node's name and each element's attributes at error
     * level. i counts siblings, so numbering restarts at 0 on each level. An exception ends the
     * walk at the level where it happens and is logged there, and the parent level then carries on
     * with its next sibling.
     */
    public void scanNodes(NodeList nodeList) {
        try {
            Log.e("scanNodes", "nodeList");
            for (int i = 0; i < nodeList.getLength(); i++) {
                Node item = nodeList.item(i);

                Log.e("scanNodes", "[" + i + "] Name=" + item.getNodeName());
                if (Node.ELEMENT_NODE == item.getNodeType()) {
                    NamedNodeMap attributes = item.getAttributes();

                    // 属性一覧
                    if (attributes != null) {
                        for (int j = 0; j < attributes.getLength(); j++) {
                            Log.e("scanNodes", "[" + i + "] attri[" + j + "] Name=" + attributes.item(j).getNodeName() + " Value=" + attributes.item(j).getNodeValue());
                        }
                    }
                }

                // 子要素
                if (item.hasChildNodes()) {
                    Log.e("scanNodes", "go child");
                    scanNodes(item.getChildNodes());
                    Log.e("scanNodes", "ret child");
                }
            }
        } catch (Exception e) {
            Log.e("scanNodes", "EXCEPTION");
            e.printStackTrace();
        }
    }

}
