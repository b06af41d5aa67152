/*
 * Groups CarModel lists under twenty-six separate properties, one for each capital letter from A
 * to Z. Each property has a getter that returns the stored list and a setter that replaces it, and
 * Jackson skips unknown keys while filling the class. Nothing here creates the lists, so a
 * property stays null until it is set, and a caller that iterates one must check for null first.
 * The class keeps no link between the lists, so nothing stops the same CarModel from appearing in
 * several of them.
 */
package cn.prinovia.app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 车型实体
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class CarBrandModel implements Serializable{
	/**
	 * Each list is held by reference: setA and its siblings store the caller's ArrayList without
	 * copying, and getA returns that same object, so adding to or removing from the returned list
	 * changes this model and any other holder of the list.
	 */
	private ArrayList<CarModel> A;
	private ArrayList<CarModel> B;
	private ArrayList<CarModel> C;
	private ArrayList<CarModel> D;
	private ArrayList<CarModel> E;
	private ArrayList<CarModel> F;
	private ArrayList<CarModel> G;
	private ArrayList<CarModel> H;
	private ArrayList<CarModel> I;
	private ArrayList<CarModel> J;
	private ArrayList<CarModel> K;
	private ArrayList<CarModel> L;
	private ArrayList<CarModel> M;
	private ArrayList<CarModel> N;
	private ArrayList<CarModel> O;
	private ArrayList<CarModel> P;
	private ArrayList<CarModel> Q;
	private ArrayList<CarModel> R;
	private ArrayList<CarModel> S;
	private ArrayList<CarModel> T;
	private ArrayList<CarModel> U;
	private ArrayList<CarModel> V;
	private ArrayList<CarModel> W;
	private ArrayList<CarModel> X;
	private ArrayList<CarModel> Y;
	private ArrayList<CarModel> Z;
	
	/**
	 * Because the fields are private, Jackson's default visibility rules reach each list only
	 * through these public accessors, so a renamed or added letter needs its field, getter and
	 * setter changed together.
	 */
	public ArrayList<CarModel> getA() {
		return A;
	}
	public void setA(ArrayList<CarModel> a) {
		A = a;
	}
	public ArrayList<CarModel> getB() {
		return B;
	}
	public void setB(ArrayList<CarModel> b) {
		B = b;
	}
	public ArrayList<CarModel> getC() {
		return C;
	}
	public void setC(ArrayList<CarModel> c) {
		C = c;
	}
	public ArrayList<CarModel> getD() {
		return D;
	}
	public void setD(ArrayList<CarModel> d) {
		D = d;
	}
	public ArrayList<CarModel> getE() {
		return E;
	}
	public void setE(ArrayList<CarModel> e) {
		E = e;
	}
	public ArrayList<CarModel> getF() {
		return F;
	}
	public void setF(ArrayList<CarModel> f) {
		F = f;
	}
	public ArrayList<CarModel> getG() {
		return G;
	}
	public void setG(ArrayList<CarModel> g) {
		G = g;
	}
	public ArrayList<CarModel> getH() {
		return H;
	}
	public void setH(ArrayList<CarModel> h) {
		H = h;
	}
	public ArrayList<CarModel> getI() {
		return I;
	}
	public void setI(ArrayList<CarModel> i) {
		I = i;
	}
	public ArrayList<CarModel> getJ() {
		return J;
	}
	public void setJ(ArrayList<CarModel> j) {
		J = j;
	}
	public ArrayList<CarModel> getK() {
		return K;
	}
	public void setK(ArrayList<CarModel> k) {
		K = k;
	}
	public ArrayList<CarModel> getL() {
		return L;
	}
	public void setL(ArrayList<CarModel> l) {
		L = l;
	}
	public ArrayList<CarModel> getM() {
		return M;
	}
	public void setM(ArrayList<CarModel> m) {
		M = m;
	}
	public ArrayList<CarModel> getN() {
		return N;
	}
	public void setN(ArrayList<CarModel> n) {
		N = n;
	}
	public ArrayList<CarModel> getO() {
		return O;
	}
	public void setO(ArrayList<CarModel> o) {
		O = o;
	}
	public ArrayList<CarModel> getP() {
		return P;
	}
	public void setP(ArrayList<CarModel> p) {
		P = p;
	}
	public ArrayList<CarModel> getQ() {
		return Q;
	}
	public void setQ(ArrayList<CarModel> q) {
		Q = q;
	}
	public ArrayList<CarModel> getR() {
		return R;
	}
	public void setR(ArrayList<CarModel> r) {
		R = r;
	}
	public ArrayList<CarModel> getS() {
		return S;
	}
	public void setS(ArrayList<CarModel> s) {
		S = s;
	}
	public ArrayList<CarModel> getT() {
		return T;
	}
	public void setT(ArrayList<CarModel> t) {
		T = t;
	}
	public ArrayList<CarModel> getU() {
		return U;
	}
	public void setU(ArrayList<CarModel> u) {
		U = u;
	}
	public ArrayList<CarModel> getV() {
		return V;
	}
	public void setV(ArrayList<CarModel> v) {
		V = v;
	}
	public ArrayList<CarModel> getW() {
		return W;
	}
	public void setW(ArrayList<CarModel> w) {
		W = w;
	}
	public ArrayList<CarModel> getX() {
		return X;
	}
	public void setX(ArrayList<CarModel> x) {
		X = x;
	}
	public ArrayList<CarModel> getY() {
		return Y;
	}
	public void setY(ArrayList<CarModel> y) {
		Y = y;
	}
	public ArrayList<CarModel> getZ() {
		return Z;
	}
	public void setZ(ArrayList<CarModel> z) {
		Z = z;
	}
	
	
}
